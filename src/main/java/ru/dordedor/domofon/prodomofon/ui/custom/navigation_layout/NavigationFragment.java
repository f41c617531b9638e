/*
 * Builds the navigation drawer from three parts: a static contracts row, a flat RecyclerView menu,
 * and an expandable list with one group per contract loaded from RealmHelper. Every group shares
 * the same nav_items children. Each tap ends in MainActivity.replaceFragment with a screen number:
 * the flat menu's row tag (row index plus 11), 1 for the contracts row, 20 for the admin button,
 * or a child index plus 2. Expanding a group collapses the previous one, copies that contract into
 * Config and reopens the current child screen for it, so only one contract is active at a time.
 * The fields selectedItemPosition, selectedChildPosition and lastGroupPosition carry this state
 * between the listeners.
 */
package ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.models.Contract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.activity.LoginActivity;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;
import ru.dordedor.domofon.prodomofon.util.NavigationUtilKt;

public class NavigationFragment extends Fragment implements INavigation {

    private TextView tvNavigationName;
    private ImageView ivNavigation;
    private LinearLayout llRoot;
    private RecyclerView rvNavigation;
    private NavigationAdapter adapter;
    private ExpandableListAdapter expandableListAdapter;
    private NoScrollExListView elvNavigation;
    private TextView userPhone;
    private TextView tvPrivacyPolicy;
    private TextView tvAppVersion;
    /**
     * Screen number last sent to MainActivity, starting at 0. fillData and fillExpandableData also
     * mark the item at this index as selected.
     */
    private int selectedItemPosition = 0;
    /**
     * The child index plus 2, kept so that expanding another contract group reopens the same
     * screen for that contract.
     */
    private int selectedChildPosition = 0;
    /**
     * Holds -1 until a group expands, then the index of the open contract group. It is used to
     * collapse that group and to ignore taps on it.
     */
    private int lastGroupPosition = -1;
    /**
     * Refilled by fillExpandableData in the same order as the group titles, so a group position
     * indexes this list.
     */
    private List<Contract> contracts = new ArrayList<>();
    /**
     * Read by index alongside the nav_items titles, so it needs at least as many entries as that
     * string array.
     */
    private final int[] array_navigation_icons = {
            R.drawable.ic_navigation_personal_cabinet,
            R.drawable.ic_navigation_domofon_calls,
            R.drawable.ic_navigation_camera_calls,
            R.drawable.ic_navigation_domofon_operator,
            R.drawable.ic_navigation_open_door,
            R.drawable.ic_navigation_last_calls,
            R.drawable.ic_navigation_camera_operator,
            R.drawable.ic_navigation_footage_show,
            R.drawable.ic_navigation_video_surveillance
    };

    /**
     * Read by index alongside the nav_menu titles, so it needs at least as many entries as that
     * string array.
     */
    private final int[] array_icons = {
            R.drawable.ic_property_64,
            R.drawable.ic_tune_s128,
            R.drawable.ic_apps_s128,
            R.drawable.ic_settings_s128,
            R.drawable.ic_call_missed_s128,
            R.drawable.ic_photo_library_s128,
            R.drawable.ic_access_break_s128,
            R.drawable.ic_navigation_personal_cabinet,
            R.drawable.ic_logout_s128

    };

    public static NavigationFragment newInstance() {

        Bundle args = new Bundle();

        NavigationFragment fragment = new NavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The views are looked up before the setup calls because those calls use them. setAdapters
     * must run before adapter.setSelected, since it creates the adapter. setAdapters also expands
     * group 0, or opens screen 0 when there are no contracts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);

        tvNavigationName = view.findViewById(R.id.tv_navigation_name);
        ivNavigation = view.findViewById(R.id.iv_navigation);
        llRoot = view.findViewById(R.id.ll_root);
        rvNavigation = view.findViewById(R.id.rv_navigation);
        elvNavigation = view.findViewById(R.id.elv_navigation);
        userPhone = view.findViewById(R.id.tv_phone);
        tvPrivacyPolicy = view.findViewById(R.id.privacy_policy);
        tvAppVersion = view.findViewById(R.id.app_version);
        AppCompatButton logoutBtn = view.findViewById(R.id.logout_btn);
        AppCompatButton adminBtn = view.findViewById(R.id.admin_btn);

        setupPrivacyPolicy();
        setupBuildVersion();
        fillData();
        setAdapters();


        adapter.setSelected(selectedItemPosition);

        updateUserPhone();
        setupContractItem();

        // Admin users get a logout button that switches Config to second-token mode and returns to
        // the login screen. They also get a button that opens screen 20.
        if (Config.isAdmin()) {
            logoutBtn.setVisibility(View.VISIBLE);
            logoutBtn.setOnClickListener(v -> {
                Config.setSecondTokenMode(true);
                Config.setLoggedIn(false);
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK ends the current task, so Back cannot return
                // to the signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
            adminBtn.setVisibility(View.VISIBLE);
            adminBtn.setOnClickListener(v->{
                replaceFragment(20);
            });
        }

        return view;
    }

    /**
     * The position is the row tag from NavigationAdapter, that is, the row index plus 11.
     */
    @Override
    public void onViewClick(int position) {
        replaceFragment(position);

    }

    @Override
    public void onIconClick(int position) {
        replaceFragment(position);
    }

    /**
     * Rebuilds both lists. fillExpandableData reloads the contracts from Realm, so contracts stays
     * aligned with the new groups.
     */
    public void refreshAdapter() {
        this.adapter.refreshAdapter(fillData());

        Map<String, List<NavigationData>> data = fillExpandableData();
        ArrayList<String> titles = new ArrayList<>(data.keySet());
        this.expandableListAdapter.refreshData(titles, data);

    }

    /**
     * If several contracts share the id, the last one wins. If none matches, group 0 is used. At
     * least one contract must be loaded, because index 0 is read even without a match. Expanding
     * the group runs the expand listener, which makes that contract current.
     */
    public void expandItemByContract(String contractId) {
        int neededPosition = 0;

        for (Contract c: contracts){
            if (contractId.equals(c.getId())){
                neededPosition = contracts.indexOf(c);
            }
        }

        Utils.p("NavigationFragment", "address: " + contracts.get(neededPosition).getReadableAddress());

        elvNavigation.expandGroup(neededPosition);
    }

    private void setAdapters() {
        adapter = new NavigationAdapter(this);
        rvNavigation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNavigation.setAdapter(adapter);
        adapter.refreshAdapter(fillData());

        Map<String, List<NavigationData>> data = fillExpandableData();
        ArrayList<String> titles = new ArrayList<>(data.keySet());
        expandableListAdapter = new ExpandableListAdapter(requireContext(), titles, data);
        elvNavigation.setAdapter(expandableListAdapter);
        // A tap on the group that is already open is consumed (true), so it does not collapse. Any
        // other tap resizes the list before the expand or collapse happens.
        elvNavigation.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (lastGroupPosition != -1 && groupPosition == lastGroupPosition) {
                return true;
            }

            setListViewHeight(parent, groupPosition);
            return false;
        });

        elvNavigation.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Log.d("NavigationFragment", "group position: " + groupPosition + " # child position: " + childPosition);
            selectedChildPosition = childPosition + 2; // Offset child position by 2
            // Screen 10 (the ninth child) does not switch fragments. It records the selection and
            // opens a menu for the contract whose id is in Config, anchored on the tapped row.
            if (selectedChildPosition == 10){
                selectedItemPosition = selectedChildPosition;
                NavigationUtilKt.showMenu(RealmHelper.getContractById(requireContext(), Config.getContractId()),
                        (MainActivity) getActivity(), v);
            }else {
                replaceFragment(selectedChildPosition);
            }
            return false;
        });

        // Runs at once when expandGroup is called, including from code. For example, after child 3
        // is tapped, selectedChildPosition is 5; expanding group 1 then collapses group 0, stores
        // contract 1 in Config and calls updateFragment(5).
        elvNavigation.setOnGroupExpandListener(groupPosition -> {
            Contract contract = contracts.get(groupPosition);
            Utils.p("NavigationFragment", "expanded group position: " + groupPosition + " contract: " + contract.getNumber());
            if (lastGroupPosition != -1 && groupPosition != lastGroupPosition) {
                elvNavigation.collapseGroup(lastGroupPosition);
            }
            lastGroupPosition = groupPosition;
            updateGlobalContract(contract);
            updateFragment(selectedChildPosition);
        });

        // With no contracts there is no group to expand, so screen 0 is opened directly.
        if (!data.isEmpty()) {
            elvNavigation.expandGroup(0);
        } else {
            Utils.p("NavigationFragment", "replaceFragment with 0 when expand group");
            replaceFragment(0);
        }
    }

    public void expandFirst() {
        // For contracts that arrive after the drawer was made: as onViewCreated does, group 0 opens
        // and its expand listener makes the first contract the current one. A group already open stays.
        if (lastGroupPosition == -1 && !contracts.isEmpty()) {
            elvNavigation.expandGroup(0);
        }
    }

    /**
     * The same navItems list object is put under every contract key, so all groups show identical
     * children. LinkedHashMap keeps Realm's order, which lets group positions index contracts. Two
     * contracts with the same number and address produce one key, leaving fewer groups than
     * contracts.
     */
    public Map<String, List<NavigationData>> fillExpandableData() {
        Map<String, List<NavigationData>> data = new LinkedHashMap<>();
        List<NavigationData> navItems = new ArrayList<>();

        String[] array_titles = getResources().getStringArray(R.array.nav_items);

        for (int i = 0; i < array_titles.length; i++) {
            NavigationData item = new NavigationData();
            item.setName(array_titles[i]);
            item.setDrawableId(array_navigation_icons[i]);
            item.setSelected(i == selectedItemPosition);

            navItems.add(item);
        }

        contracts = RealmHelper.getContracts(requireContext());
        for (Contract contract : contracts) {
            Utils.p("NavigationFragment", "contract number: " + contract.getNumber());
            data.put("#" + contract.getNumber() + ". " + contract.getReadableAddress(), navItems);
        }

        return data;
    }

    /**
     * Pairs each nav_menu title with the icon at the same index in array_icons.
     */
    private ArrayList<NavigationData> fillData() {
        ArrayList<NavigationData> dataList = new ArrayList<>();

        String[] array_titles = getResources().getStringArray(R.array.nav_menu);

        for (int i = 0; i < array_titles.length; i++) {
            NavigationData item = new NavigationData();
            item.setName(array_titles[i]);
            item.setDrawableId(array_icons[i]);
            item.setSelected(i == selectedItemPosition);

            dataList.add(item);
        }

        return dataList;
    }

    /**
     * Does nothing once the fragment is detached. adapter.setSelected receives the same screen
     * number, so it highlights the row at that index, or no row when the number is past the list's
     * end.
     */
    private void replaceFragment(int position) {
        if (getActivity() == null) return;

        selectedItemPosition = position;
        ((MainActivity) getActivity()).replaceFragment(position);
        adapter.setSelected(position);
    }

    /**
     * Used when the active contract changes. Screen 6 (child 4) is left as it is, and
     * selectedItemPosition is not updated for it.
     */
    private void updateFragment(int position) {
        if (getActivity() == null) return;

        if (position == 6){
            return;
        }

        selectedItemPosition = position;
        ((MainActivity) getActivity()).replaceFragment(position, false);
    }

    /**
     * Copies the chosen contract's id, address, number and SIP flags into the Config values.
     */
    private void updateGlobalContract(Contract contract) {
        Config.setContractId(contract.getId());
        Config.setContractAddress(contract.getReadableAddress());
        Config.setContractNumber(contract.getNumber());

        Config.setSipAllowed(contract.isSipAllowed());
        Config.setSipDevice(contract.isSipDevice());
        Config.setSipAllowed(contract.isSipAllowed());
    }

    /**
     * Turns the privacy_policy text inside tvPrivacyPolicy into a red link that opens the policy
     * page. LinkBuilder finds the link by that text, so the TextView's text must contain it.
     */
    private void setupPrivacyPolicy() {
        String navPrivacyPolicy = getString(R.string.privacy_policy);

        Link link = new Link(navPrivacyPolicy)
                .setTextColor(Utils.getColor(tvPrivacyPolicy.getContext(), R.color.color_red_link))
                .setTextColorOfHighlightedLink(Utils.getColor(tvPrivacyPolicy.getContext(), R.color.color_red_link))
                .setHighlightAlpha(.3f)
                .setOnClickListener(view -> Utils.openUri(requireContext(), "https://intercom-app.example/privacy_policy.html"));


        LinkBuilder.on(tvPrivacyPolicy)
                .addLink(link)
                .build();
    }

    /**
     * Fills the version line from the package's version name and code. If the package lookup
     * fails, the text is left unchanged.
     */
    private void setupBuildVersion() {
        try {
            PackageInfo pInfo = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            tvAppVersion.setText(getString(R.string.app_version, version, String.valueOf(verCode)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accounts with the role "panel" show their device name; all others show the formatted phone
     * number.
     */
    private void updateUserPhone() {
        if ("panel".equals(Config.getUserRole()))
            userPhone.setText(Config.getUserDeviceName());
        else
            userPhone.setText(Utils.getFormattedPhone(Config.getUserPhone()));
    }

    /**
     * The static row above the lists always opens screen 1.
     */
    private void setupContractItem() {
        ivNavigation.setImageResource(R.drawable.ic_navigation_contracts);
        tvNavigationName.setText(R.string.title_contracts);
        llRoot.setOnClickListener(view -> {
            Utils.p("NavigationFragment", "replaceFragment with 1 when click");
            replaceFragment(1);
        });
    }

    /**
     * Gives the list an explicit height for its layout after the pending tap on group. It adds
     * every group's height, plus the child heights of groups that will be open afterwards: those
     * open now except the tapped one, and the tapped one if it is closed now. For example, with
     * two 50 px groups and the closed group 1 tapped with nine 40 px children, the total is 460
     * plus one divider.
     */
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int groupPosition = 0; groupPosition < listAdapter.getGroupCount(); groupPosition++) {
            View groupItem = listAdapter.getGroupView(groupPosition, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Count children of groups that will be expanded after the click
            if (((listView.isGroupExpanded(groupPosition) && groupPosition != group)
                    || (!listView.isGroupExpanded(groupPosition) && groupPosition == group))) {
                for (int childPosition = 0; childPosition < listAdapter.getChildrenCount(groupPosition); childPosition++) {
                    View listItem = listAdapter.getChildView(groupPosition, childPosition, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of groups, so count minus one. A result under 10
        // px, such as an empty list, is replaced by 200.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Long presses are ignored here.
     */
    @Override
    public void onLongClick(int position) {
    }
}
