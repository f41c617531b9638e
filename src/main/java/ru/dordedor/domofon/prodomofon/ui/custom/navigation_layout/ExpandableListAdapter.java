/*
 * Serves the drawer's expandable list from two shared structures: titles sets the group order, and
 * data maps each title to its child rows. Group and child lookups go through the title, so every
 * title needs an entry in data. refreshData swaps both references and tells the list to redraw,
 * and the adapter never copies either one.
 */
package ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dordedor.domofon.prodomofon.R;

/**
 * The drawer's contracts: one group per contract title, its screens as child rows.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private ArrayList<String> titles;
    private Map<String, List<NavigationData>> data;

    /**
     * Both structures are kept by reference, so changes the caller makes to them are seen by the
     * adapter itself.
     */
    public ExpandableListAdapter(Context context, ArrayList<String> titles, Map<String, List<NavigationData>> data) {
        this.context = context;
        this.titles = titles;
        this.data = data;
    }

    public void refreshData(ArrayList<String> titles, Map<String, List<NavigationData>> data) {
        this.titles = titles;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(titles.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public NavigationData getChild(int groupPosition, int childPosition) {
        return data.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so a row's id changes whenever rows
        // move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows use the platform one-line layout, whose only TextView has the id
            // android.R.id.text1.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cdv_navigation, parent, false);
        }
        NavigationData item = getChild(groupPosition, childPosition);
        TextView name = convertView.findViewById(R.id.tv_navigation_name);
        ImageView icon = convertView.findViewById(R.id.iv_navigation);
        name.setText(item.getName());
        icon.setImageResource(item.getDrawableId());
        // Both states are set every time, because a recycled view may still show the previous
        // row's selected colors and background.
        name.setTextColor(ContextCompat.getColor(context, item.isSelected() ? R.color.color_white : R.color.color_dark_gray));
        convertView.setBackgroundResource(item.isSelected() ? R.color.bg_selector_menu_item : android.R.color.transparent);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
