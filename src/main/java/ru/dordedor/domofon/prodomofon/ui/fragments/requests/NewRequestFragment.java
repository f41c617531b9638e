/*
 * Lets the user file a new service request against one of the stored contracts that share the
 * current contract number. onCreateView subscribes to those contracts and fills the spinner with
 * their readable addresses. The button runs validateAndSend, which maps the chosen address back to
 * a contract id and sends that id with the problem text to the rest service. The outcome returns
 * later as a RestServiceEvent, which reaches onEvent only between onStart and onStop.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.requests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.Contract;
import dev.zero.io.DialogManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.databinding.FragmentNewRequestBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;

public class NewRequestFragment extends AbstractFragment {

    private static final String TAG = "NewRequestFragment";

    private FragmentNewRequestBinding binding;
    /**
     * addressesDisposable holds the spinner feed and is disposed in onStop; contractDisposable
     * holds the short lookup started by each button click.
     */
    private Disposable addressesDisposable, contractDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNewRequestBinding.inflate(inflater);

        long contractId = Config.getContractNumber();

        Utils.p(TAG, "Number of current contract: " + contractId);

        // The Realm flowable can emit again when the stored contracts change, and each emission
        // rebuilds the spinner adapter; results that are not loaded yet are skipped.
        addressesDisposable = RealmHelper.getContractsByNumberAsFlowable(getContext(), contractId)
                .filter(RealmResults::isLoaded)
                .map(contracts -> {
                    ArrayList<String> strings = new ArrayList<>();
                    for (Contract c : contracts) {
                        strings.add(c.getReadableAddress());
                    }
                    return strings;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contracts -> {
                    Utils.p(TAG, "apply() Contract list " + contracts.toString());
                    // If two contracts share an address, the spinner shows it twice, and
                    // validateAndSend sends for whichever matching contract comes first.
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(requireContext(),
                                    android.R.layout.simple_spinner_dropdown_item,
                                    contracts);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.notifyDataSetChanged();
                    binding.contractSpinner.setAdapter(adapter);
                }, Throwable::printStackTrace);

        binding.addNewRequest.setOnClickListener(v -> validateAndSend());

        return binding.getRoot();
    }

    private void validateAndSend() {
        Utils.p(TAG, "validateAndSend()");
        // Only the address string is kept by the spinner. It is matched below against the stored
        // contracts with the current number.
        Object selected = binding.contractSpinner.getSelectedItem();
        // A null selection means the spinner has no items yet, and the click does nothing.
        if (selected == null) {
            return;
        }
        String address = selected.toString();
        String problem = binding.problemEt.getText().toString();
        // The text is not trimmed: "" is rejected with an error and focus on the field, while " "
        // has length 1 and is sent.
        if (problem.length() > 0) {
            // The contracts are queried again and emitted one by one. Only those whose address
            // equals the selected string pass, and each is mapped to its id.
            contractDisposable = RealmHelper.getContractsByNumberAsFlowable(getContext(), Config.getContractNumber())
                    .filter(RealmResults::isLoaded)
                    .flatMap(Flowable::fromIterable)
                    .filter(c -> c.getReadableAddress().equals(address))
                    .map(Contract::getId)
                    .subscribe(contractNumber -> {
                        Utils.p(TAG, "accept() " + contractNumber);
                        // The progress dialog stays up until onEvent hides it when the rest
                        // service answers.
                        DialogManager.Instance.showProgressDialog(getContext());
                        // The payload order is contract id first, then problem text.
                        String[] data = new String[]{contractNumber, problem};
                        Utils.sendActionToRestService(getContext(),
                                "dev.zero.io_package.Const.Service.ACTION_NEW_REQUEST", "KEY_DATA", data);
                        // Disposing after the first match keeps later Realm emissions, or a second
                        // contract with the same address, from sending a duplicate request.
                        contractDisposable.dispose();
                    }, e -> Utils.err(TAG, "err", e));
        } else {
            binding.problemEt.setError(getText(2132017757));
            binding.problemEt.requestFocus();
        }
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        // The progress dialog is hidden for every action, including actions with no branch below.
        DialogManager.Instance.hide();
        if (event.getAction().equals(RestServiceEvent.Action.REQUEST_CREATED)) {
            Utils.showToast(getContext(), 2132017674);
            // On success the fragment leaves itself by going back.
            getMainActivity().onBackPressed();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            Utils.p(TAG, "Action ERROR is not implemented");
        }
    }

    /**
     * Lifecycle things
     */

    @Override
    public void onStart() {
        super.onStart();
        setUpToolbar();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (addressesDisposable != null) {
            addressesDisposable.dispose();
        }
        // Events that arrive after this point no longer reach onEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The floating button is hidden because this screen has its own send button.
        setUpFloatingButton();
    }

    public void setUpToolbar() {
        getMainActivity().setTitle(2132017593);
    }

    public void setUpFloatingButton() {
        getMainActivity().hideFab();
    }
}
