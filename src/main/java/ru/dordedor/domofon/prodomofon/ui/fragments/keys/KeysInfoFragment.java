/*
 * Hosts a contract's screen as tabs, fed by a Realm subscription to the contract ID taken from the
 * arguments. Each loaded, valid emission stores the contract, binds it to the layout, rebuilds the
 * tabs and refreshes the toolbar. A request for TAB_SHOPS yields a single shops page with the tab
 * strip hidden. Any other request yields a keys page and a shops page. The subscription lives from
 * onCreateView to onDestroyView.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.models.Contract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentKeysInfoBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.TabsFragmentAdapter;

public class KeysInfoFragment extends AbstractFragment {

    private static final String TAG = "KeysInfoFragment";
    /**
     * Compared against initialTab as a layout choice rather than used as a page index; it selects
     * the shops-only layout.
     */
    public static int TAB_SHOPS = 2;
    private FragmentKeysInfoBinding binding;
    private long contractNumber;
    /**
     * -1 when no tab was requested.
     */
    private int initialTab;
    private String idContract;
    private Contract contract;
    private Disposable dp;

    public KeysInfoFragment() {
    }

    public static KeysInfoFragment newInstance(String contractID) {
        KeysInfoFragment fragment = new KeysInfoFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ID", contractID);
        fragment.setArguments(args);
        return fragment;
    }

    public static KeysInfoFragment newInstance(String contractID, int initialTab) {
        KeysInfoFragment fragment = new KeysInfoFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ID", contractID);
        args.putInt("KEY_TAB", initialTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_keys_info, container, false);
        // Arguments win; the saved state is read only when there are none.
        if (getArguments() != null) {
            idContract = getArguments().getString("KEY_ID");
            initialTab = getArguments().getInt("KEY_TAB", -1);
        } else if (savedInstanceState != null) {
            idContract = savedInstanceState.getString("KEY_ID");
            initialTab = savedInstanceState.getInt("KEY_TAB", -1);
        }
        Utils.p(TAG, "onCreateView() " + idContract);
        if (idContract != null)
            initContract(idContract);

        return binding.getRoot();
    }

    private void initContract(String idContract) {
        // Emissions that are not loaded or no longer valid are dropped. Every other emission
        // rebuilds the pager, so each change to the contract recreates its tabs.
        dp = RealmHelper.getContractByIdAsFlowable(getContext(), idContract)
                .filter(c -> c.isLoaded() && c.isValid())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(contract -> {
                    Utils.p(TAG, "consume contract " + contract.getId());
                    this.contract = contract;
                    // Until the first emission this is 0, so the setUpToolbar call from onStart
                    // shows no subtitle; the call below fills it in.
                    contractNumber = contract.getNumber();
                    binding.setContract(this.contract);
                    initTabs(contract);
                    getActivity().invalidateOptionsMenu();
                    setUpToolbar();
                });
    }

    private void initTabs(Contract contract) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] tabNames;
        // Shops-only layout: one page, hidden tabs and the shops title.
        if (initialTab == TAB_SHOPS) {
            fragments.add(KeyShopsFragment.newInstance(contract.getHouseId()));
            tabNames = new String[]{getString(R.string.shops)};
            binding.tabsLayout.setVisibility(View.GONE);
            getMainActivity().setTitle(R.string.shops);
        } else {
            fragments.add(KeysForContractFragment.newInstance(contract.getId(), contract.getNumber()));
            fragments.add(KeyShopsFragment.newInstance(contract.getHouseId()));
            tabNames = new String[]{getString(R.string.keys), getString(R.string.shops)};
            binding.tabsLayout.setVisibility(View.VISIBLE);
            getMainActivity().setTitle(R.string.contract);
        }
        binding.viewPager.setAdapter(new TabsFragmentAdapter(getChildFragmentManager(), fragments, tabNames));
        binding.tabsLayout.setupWithViewPager(binding.viewPager);
        // Resetting to -1 keeps later rebuilds from jumping back to the requested tab. A shops-only
        // request is kept so that later rebuilds stay on that layout.
        if (initialTab != -1 && initialTab != TAB_SHOPS) {
            // For example, initialTab 1 opens the shops page of the two-page layout, and 0 opens
            // the keys page.
            binding.viewPager.setCurrentItem(initialTab, true);
            initialTab = -1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpToolbar();
        setUpFloatingButton();
    }

    /**
     * The subscription is made in onCreateView, so it lasts until the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dp != null)
            dp.dispose();
    }

    public void setUpToolbar() {
        if (contractNumber != 0)
            getMainActivity().setSubTitle(Utils.format(getContext(), R.string.contract_number, contractNumber));
        getMainActivity().showBackArrow(true);
    }

    public void setUpFloatingButton() {
        // This screen hides the activity's floating button.
        getMainActivity().getFab().hide();
    }
}
