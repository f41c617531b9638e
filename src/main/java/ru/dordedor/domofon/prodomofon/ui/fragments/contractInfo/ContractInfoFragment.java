/*
 * Shows one contract in two tabs, calculations and costs. The contract id is read from the
 * arguments or saved state and written to Config. initContract asks the service for apartment
 * ranges and loads the contract from Realm asynchronously. A change listener then copies the
 * contract's number, address and SIP flags into fields and Config, rebinds the view and refreshes
 * the menu. EventBus events, handled only between onStart and onStop, reload the ranges and close
 * the progress dialog after alias change or reset requests. Menu items open related screens, and
 * their alias actions start service intents.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.AptRanges;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.Range;
import dev.zero.io.DialogManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentContractInfoBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.TabsFragmentAdapter;
import ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.costs.CostsFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.headset.HeadsetRootFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.keys.KeysInfoFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.PhonesFragmentKT;
import ru.dordedor.domofon.prodomofon.ui.fragments.requests.RequestsFragment;

public class ContractInfoFragment extends AbstractFragment {

    private static final String TAG = ContractInfoFragment.class.getSimpleName();

    /**
     * A null id means no contract, no tabs, and no effect from the phones, headset and keys menu
     * items.
     */
    private String idContract;
    private Contract contract;
    /**
     * sipAllowed, sipDevice and contractNumber are filled only by the change listener; until it
     * fires, false, false and 0 are passed on.
     */
    private boolean sipAllowed;
    private boolean sipDevice;
    private long contractNumber;
    private FragmentContractInfoBinding binding;
    /**
     * getInt returns 0 when START_TAB_INDEX is absent, so the one-argument factory opens the first
     * tab.
     */
    private int startTabIndex = 0;

    /**
     * Stays null until stored ranges exist; while it is null, showChangeDialog shows nothing.
     */
    private AptRanges ranges;

    public static ContractInfoFragment newInstance(String contract) {

        ContractInfoFragment fragment = new ContractInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", contract);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * position is the tab index: 0 for calculations, 1 for costs.
     */
    public static ContractInfoFragment newInstance(String contract, int position) {

        ContractInfoFragment fragment = new ContractInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", contract);
        bundle.putInt("START_TAB_INDEX", position);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The binding is kept in a field because the change listener writes the loaded contract
        // into it later.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_contract_info, container, false);

        setHasOptionsMenu(true);

        Log.d("~~~~", " >>>>>>>>>>");

        // The arguments survive recreation, so this branch also runs after a restore;
        // Config.setContractId is only called here.
        if (getArguments() != null) {
            idContract = getArguments().getString("KEY_ID");
            Config.setContractId(idContract);


            startTabIndex = getArguments().getInt("START_TAB_INDEX");

        } else if (savedInstanceState != null) {
            // из бандла выталкиваем id договора
            idContract = savedInstanceState.getString("KEY_ID");

        }

        Utils.p(TAG, "onCreateView() " + idContract);

        if (idContract != null) {
            initContract(idContract);

            ArrayList<Fragment> tabsList = new ArrayList<>();
            tabsList.add(CalculationsFragment.newInstance(idContract));
            tabsList.add(CostsFragment.newInstance(idContract));

            String[] titlesArray = {getString(R.string.calculations), getString(R.string.counters)};

            // The child fragment manager nests the tab fragments inside this fragment.
            binding.viewPager.setAdapter(new TabsFragmentAdapter(getChildFragmentManager(), tabsList, titlesArray));
            binding.tabsLayout.setupWithViewPager(binding.viewPager);

            // This is called after the adapter is set, so the index refers to the two tabs built
            // above.
            binding.viewPager.setCurrentItem(startTabIndex);
        }

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // super has already cached the host activity, so getMainActivity returns it here.
        setUpFloatingButton();
        setUpToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events that arrive while the
        // fragment is stopped are not handled.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The listener writes into the binding of the view being destroyed, so it is removed here;
        // contract is null when there was no id.
        if (contract != null) {
            contract.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {

        Utils.p(TAG, "onEvent() " + event.getAction());

        // Reloads the ranges after the ACTION_GET_RANGES request sent in initContract has
        // completed.
        if (event.getAction().equals(RestServiceEvent.Action.RAGNES_UPDATED)) {
            ranges = RealmHelper.getAptRanges(getContext(), idContract);
        }else if (event.getAction().equals(RestServiceEvent.Action.NEW_ALIAS_SAVED)) {
            // Hides the progress dialog shown when an alias change or reset request was started.
            DialogManager.Instance.hide();
            DialogManager.Instance.showAlert(getContext(), R.string.attention, R.string.done_alias_number_changed);
        }else if (event.getAction().equals(RestServiceEvent.Action.ALIAS_WAS_RESET)) {
            DialogManager.Instance.hide();
            DialogManager.Instance.showAlert(getContext(), R.string.attention, R.string.alias_was_reset);
        }else if (event.getAction().equals(RestServiceEvent.Action.ERROR_NEW_ALIAS)) {
            DialogManager.Instance.hide();
            Utils.showToast(getContext(), R.string.errors_something);
        }else if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {
            // Rebuilds the options menu once data has loaded.
            requireActivity().invalidateOptionsMenu();
        }
    }

    public void setUpToolbar() {

        getMainActivity().setTitle(R.string.detail_ls_title);
        getMainActivity().setSubTitle(null);
        getMainActivity().showBackArrow(false);

    }

    public void setUpFloatingButton(){
        getMainActivity().hideFab();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Only the id is saved; the tab index is not.
        outState.putString("KEY_ID", idContract);

        super.onSaveInstanceState(outState);
    }

    /**
     * The order matters. The range request goes to the service first, then the contract is queried
     * with its listener attached, then the ranges already stored are read, which may be null until
     * the RAGNES_UPDATED event arrives.
     */
    private void initContract(String idContract) {

        Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_GET_RANGES", "KEY_ID", idContract);

        contract = RealmHelper.getContractByIdAsync(getContext(), idContract);

        // The query is asynchronous, so the listener fires once the contract has loaded and again
        // on each change; isValid skips an object that is no longer usable.
        contract.addChangeListener((Contract element) -> {

            if (element.isValid()){

                Utils.p(TAG, "onChange() ");

                contract = element;
                contractNumber = contract.getNumber();

                // Storing these in Config lets other screens read the current contract's values.
                Config.setContractNumber(contractNumber);
                Config.setContractAddress(contract.getReadableAddress());
                Config.setSipAllowed(contract.isSipAllowed());
                Config.setSipDevice(contract.isSipDevice());

                sipAllowed = contract.isSipAllowed();
                sipDevice = contract.isSipDevice();

                binding.setContract(contract);
                getMainActivity().updateDrawerItemsVisibility();
                requireActivity().invalidateOptionsMenu();

            }

        });

        ranges = RealmHelper.getAptRanges(getContext(), idContract);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // After the switch, super's result is returned even for the items handled here.
        switch (item.getItemId()) {
            case R.id.action_phones:
                if (idContract != null){
                    // If the contract has not loaded yet, contractNumber is still 0 at this point.
                    getMainActivity().replaceFragmentAndAnimHamburger(PhonesFragmentKT.Companion.newInstance(contractNumber, sipAllowed, sipDevice, true));
                }
                break;
            case R.id.action_headset:
                if (idContract != null){
                    getMainActivity().replaceFragmentAndAnimHamburger(HeadsetRootFragment.newInstance(idContract));
                }
                break;
            case R.id.action_keys:
                if (idContract != null){
                    getMainActivity().replaceFragmentAndAnimHamburger(KeysInfoFragment.newInstance(idContract));
                }
                break;
            // This item is the only one here opened without an id check.
            case R.id.action_new_request:
                getMainActivity().replaceFragmentAndAnimHamburger(new RequestsFragment());
                break;
            case R.id.action_change_number:
                showChangeNumberInfoDialog();
                    break;
            case R.id.action_reset_number:{
                showResetNumberInfoDialog();
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private  void showChangeNumberInfoDialog(){

        // The alert's button opens the number-choice dialog.
        DialogManager.Instance.showAlert(getContext(), R.string.warning, R.string.info_alias ,new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showChangeDialog();
            }
        });

    }

    private void showChangeDialog(){

        Utils.p(TAG, "AptRanges " + RealmHelper.getCount(getContext(), AptRanges.class));

        // With no ranges loaded, nothing is shown and there is no message.
        if (ranges != null){

            ArrayList<Integer> list = new ArrayList<>();

            for (Range r : ranges.getRanges()){
                Utils.p(TAG, "Range Start=" + r.getStart() + " End=" + r.getEnd());
                // Both ends are inclusive: a range with start 5 and end 7 adds 5, 6 and 7. Ranges
                // are appended in order, and overlapping ranges give repeated numbers.
                for (int i = r.getStart(); i < r.getEnd() + 1; i++) {
                    list.add(i);
                }
            }

            MaterialDialog materialDialog = new MaterialDialog.Builder(getMainActivity())
                    .title(R.string.alias_choose_number)
                    .items(list)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                            Utils.p(TAG, "onSelection which=" + which + " text=" + text);

                            if (which >= 0){
                                Intent i = Utils.newServiceIntent(getContext(), "dev.zero.io_package.Const.Service.ACTION_NEW_ALIAS");
                                i.putExtra("KEY_CONTRACT", idContract);
                                // which indexes list, so this is the chosen apartment number
                                // rather than its position.
                                i.putExtra("KEY_NUMBER", list.get(which));
                                getMainActivity().startService(i);
                                DialogManager.Instance.showProgressDialog(getContext());
                                return false;
                            }else{
                                Utils.showToast(getContext(), R.string.nothing_selected);
                            }

                            return false;
                        }
                    })
                    .positiveText(R.string.select)
                    .negativeText(R.string.cancel)
                    .build();

            materialDialog.show();

        }

    }

    public void showResetNumberInfoDialog(){


        MaterialDialog materialDialog = new MaterialDialog.Builder(getMainActivity())
                .title(R.string.reset_alias_title)
                .content(R.string.reset_alias_desc)
                .positiveText(R.string.reset)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (contract == null || !contract.isValid()) {
                            Utils.showToast(getContext(), R.string.errors_something);
                            return;
                        }
                        int flat;
                        try {
                            // Example: "12" gives 12, while a value with letters or an empty
                            // string goes to the toast below.
                            flat = Integer.parseInt(contract.getFlat());
                        } catch (NumberFormatException e) {
                            Utils.showToast(getContext(), R.string.errors_something);
                            return;
                        }
                        Intent i = Utils.newServiceIntent(getContext(), "dev.zero.io_package.Const.Service.ACTION_RESET_ALIAS");
                        i.putExtra("KEY_CONTRACT", idContract);
                        // The flat must parse as a plain integer; otherwise no reset is sent.
                        // contract is null if no id was present.
                        i.putExtra("KEY_NUMBER", flat);
                        getMainActivity().startService(i);
                        // The progress dialog stays up until an alias event reaches onEvent while
                        // the fragment is started.
                        DialogManager.Instance.showProgressDialog(getContext());

                    }
                })
                .build();

        materialDialog.show();
    }
}
