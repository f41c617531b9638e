/*
 * Shows the flat navigation menu as RecyclerView rows of an icon and a name, colored by each
 * item's selected flag. refreshAdapter swaps in a new item list and setSelected marks at most one
 * index; both redraw every row. Each row and its icon are tagged with the row index plus 11, and
 * taps parse that tag and pass it to the INavigation listener, so the listener never receives the
 * raw row index. The call archive row is collapsed whenever RealmHelper reports that SIP is
 * unavailable.
 */
package ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dev.zero.application.RealmHelper;

import java.util.ArrayList;
import java.util.List;

import ru.dordedor.domofon.prodomofon.R;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    /**
     * The list object itself never changes; refreshAdapter clears it and copies new items in, so
     * the caller's list is not kept.
     */
    private final List<NavigationData> dataList = new ArrayList<>();
    /**
     * Receives the tag numbers (row index plus 11), not adapter positions.
     */
    private final INavigation listener;

    public NavigationAdapter(INavigation listener) {

        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cdv_navigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NavigationData data = dataList.get(position);

        if (holder.tvNavigationName != null) {
            holder.tvNavigationName.setText(data.getName());
        }

        // Tags are the list position offset by 11
        if (holder.ivNavigation != null) {
            holder.ivNavigation.setImageResource(data.getDrawableId());
            holder.ivNavigation.setTag(position + 11);
        }

        // The row tag equals the icon tag, so a row tap and an icon tap report the same number.
        // For example, row 2 reports 13.
        holder.itemView.setTag(position + 11);
        // A selected row gets white text and a white icon tint on the selector background. Other
        // rows get dark gray text, a gray tint and a transparent background.
        int navigationTextColor = ContextCompat.getColor(holder.itemView.getContext(), data.isSelected() ? R.color.color_white : R.color.color_dark_gray);
        int navigationImageTintColor = ContextCompat.getColor(holder.itemView.getContext(), data.isSelected() ? R.color.color_white : R.color.color_gray);
        holder.tvNavigationName.setTextColor(navigationTextColor);
        holder.ivNavigation.setColorFilter(navigationImageTintColor);
        holder.itemView.setBackgroundResource(data.isSelected() ? R.color.bg_selector_menu_item : android.R.color.transparent);
        // Visibility and size are restored on every bind because a recycled holder may have been
        // collapsed by setCallArchiveVisibility while it showed the call archive row.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setLayoutParams(holder.defaultLayoutParams);
        setCallArchiveVisibility(holder.itemView, data.getName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter(ArrayList<NavigationData> data) {
        this.dataList.clear();
        this.dataList.addAll(data);
        // The whole list is redrawn because every item may have changed.
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelected(int position) {
        for (int i = 0; i < this.dataList.size(); i++) {
            this.dataList.get(i).setSelected(i == position);
        }

        notifyDataSetChanged();
    }

    /**
     * Matches the row by its localized title text. Setting GONE alone would still leave the row's
     * layout params, so zero-size params are also set to make it take no space.
     */
    private void setCallArchiveVisibility(View itemView, String name) {
        boolean isSIPAvailable = RealmHelper.isSIPAvailable(itemView.getContext());
        if (name.equals(itemView.getContext().getString(R.string.title_call_archive)) && !isSIPAvailable) {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    /**
     * Finds the row's views once. It keeps the inflated layout params so onBindViewHolder can undo
     * a collapse.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tvNavigationName;
        ImageView ivNavigation;
        LinearLayout llRoot;
        RelativeLayout rlItem;
        final ViewGroup.LayoutParams defaultLayoutParams;
        /**
         * A tap on the icon at adapter position 1 is ignored. Other icon taps report the icon's
         * tag.
         */
        View.OnClickListener ivNavigationClickListener = view -> {
            if (getAbsoluteAdapterPosition() == 1) return;

            // The tag was stored as an Integer in onBindViewHolder, so it is turned back into an
            // int through its string form.
            listener.onIconClick(Integer.parseInt(view.getTag().toString()));
        };

        private ViewHolder(View itemView) {
            super(itemView);
            tvNavigationName = itemView.findViewById(R.id.tv_navigation_name);
            ivNavigation = itemView.findViewById(R.id.iv_navigation);
            llRoot = itemView.findViewById(R.id.ll_root);
            rlItem = itemView.findViewById(R.id.rl_navigation_item);
            defaultLayoutParams = itemView.getLayoutParams();

            ivNavigation.setOnClickListener(ivNavigationClickListener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onViewClick(Integer.parseInt(view.getTag().toString()));
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onLongClick(Integer.parseInt(view.getTag().toString()));
            return true;
        }
    }
}
