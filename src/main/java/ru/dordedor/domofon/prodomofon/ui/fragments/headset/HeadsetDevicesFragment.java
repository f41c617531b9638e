/*
 * Lists the headset devices offered for one contract and lets the user request one, pay for it or
 * cancel the request. A Realm flowable of stored devices feeds filterDevices and then initList, so
 * the list is rebuilt whenever the stored devices change. updateData and the button handlers only
 * send actions to the REST service. Its replies come back as RestServiceEvent posts, received
 * between onStart and onStop, which stop the refresh spinner, hide progress dialogs and toggle the
 * empty placeholder. The contract id arrives through newInstance and must be set before
 * onCreateView for any data to show.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.headset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import dev.zero.application.MyApp;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractForHeadset;
import dev.zero.application.network.models.HeadsetDevice;
import dev.zero.io.DialogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentHeadsetDevicesBinding;
import ru.dordedor.domofon.prodomofon.databinding.HeadsetItemBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.CommonRVBindingAdapter;

public class HeadsetDevicesFragment extends AbstractFragment {
    private static final String TAG = HeadsetDevicesFragment.class.getSimpleName();
    private FragmentHeadsetDevicesBinding binding;
    private String idContract;
    private String linkToPay;
    private Disposable headsetDisposable;

    /**
     * Stores the contract id under KEY_ID, the key onCreate reads back; a null id leaves the list
     * empty.
     */
    public static HeadsetDevicesFragment newInstance(String idContract) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", idContract);
        final HeadsetDevicesFragment fragment = new HeadsetDevicesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence, and saved state is read only when no arguments were set.
        if (getArguments() != null) {
            this.idContract = getArguments().getString("KEY_ID");
        } else if (savedInstanceState != null) {
            this.idContract = savedInstanceState.getString("KEY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_headset_devices, container, false);
        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.refreshLayout.setColorSchemeColors(Utils.getColor(getContext(), R.color.colorPrimary));
        // A pull only asks the service for fresh data; the rows themselves change through the
        // Realm subscription started in readData.
        binding.refreshLayout.setOnRefreshListener(this::updateData);

        readData();
        return binding.getRoot();
    }

    private void readData() {
        // Without a contract id nothing can be filtered, so no subscription is made and the list
        // stays empty.
        if (idContract == null) {
            return;
        }
        // Each emission is a fresh view of all stored devices. Results that are not yet loaded are
        // skipped, and work moves to the main thread because initList touches views. The
        // Disposable is kept so onDestroyView can stop it.
        headsetDisposable = RealmHelper.getHeadsetDeviceFlowable(getContext())
                .filter(RealmResults::isLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headsets -> {
                    List<HeadsetDevice> headsetDevices = filterDevices(headsets);
                    Utils.p(TAG, "initList " + headsetDevices.size());
                    initList(headsetDevices);
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Utils.err(TAG, "ERR", throwable);
                    }
                });
    }

    /**
     * Keeps each device whose enabled contract entries include idContract, adding it at most once.
     * If a matching entry carries a call for that very device, earlier picks are discarded and
     * only that device is returned. With A, B and C all enabled and B holding a call for B, the
     * result is [B] and C is never examined.
     */
    private ArrayList<HeadsetDevice> filterDevices(List<HeadsetDevice> headsets) {
        ArrayList<HeadsetDevice> headsetDevices = new ArrayList<>();

        for (HeadsetDevice headSet : headsets) {
            for (ContractForHeadset cc : headSet.getContracts()) {
                if (cc.getContractId().equals(idContract) && cc.isEnabled()) {
                    // a device already requested for this contract is shown alone
                    if (cc.getCall() != null && cc.getCall().getDeviceId() == headSet.getId()) {
                        headsetDevices.clear();
                        headsetDevices.add(headSet);
                        return headsetDevices;
                    }
                    headsetDevices.add(headSet);
                    // Stops after the first matching entry, so a device listed twice for the
                    // contract is added only once.
                    break;
                }
            }
        }
        return headsetDevices;
    }

    private void initList(List<HeadsetDevice> headsetDevices) {
        // Builds a new adapter for every emission instead of updating the previous one.
        CommonRVBindingAdapter.createInstance(headsetDevices)
                .bindRecyclerView(binding.list, R.layout.headset_item)
                .bindWithVariable(12)
                .withCustomBinding((binding, position, headset) -> {
                    HeadsetItemBinding item = (HeadsetItemBinding) binding;

                    MyApp.getInstance().glide()
                            .load(headset.getImage())
                            .into(item.deviceImageView);
                    // The contract is read synchronously at click time; RxJava 2's Observable.just
                    // rejects null, so the contract must exist in Realm.
                    item.createRequestBtn.setOnClickListener(v -> {
                        // isValid skips a device whose Realm object is no longer valid, for
                        // example one deleted by a later refresh while its row is still on screen.
                        if (headset.isValid()) {
                            Observable.just(RealmHelper.getContractById(getContext(), idContract))
                                    .subscribe(contract -> {
                                        linkToPay = contract.getLinkToPay();
                                        showWarningDialog(contract, headset);
                                    });
                        }
                    });

                    item.payBtn.setOnClickListener(v -> {
                        Observable.just(RealmHelper.getContractById(getContext(), idContract))
                                .subscribe(contract -> Utils.openUri(getContext(), contract.getLinkToPay()));
                    });

                    item.cancelRequestBtn.setOnClickListener(v -> {
                        if (headset.isValid()) {
                            cancelRequest(headset);
                        }
                    });

                    // Row state comes from the first enabled entry for this contract. With no
                    // call, only the create button shows and the pay button is visible. With a
                    // call, create is hidden and the pay/cancel wrapper and the instructions are
                    // shown.
                    for (ContractForHeadset cc : headset.getContracts()) {
                        if (cc.getContractId().equals(idContract) && cc.isEnabled()) {
                            item.createRequestBtn.setVisibility((cc.getCall() == null) ? View.VISIBLE : View.GONE);
                            item.buttonsWrapper.setVisibility((cc.getCall() == null) ? View.GONE : View.VISIBLE);
                            item.deviceCostTv.setText(Utils.format(item.deviceCostTv.getContext(), R.string.price, cc.getAmount()));

                            if (cc.getCall() != null){
                                item.instructionsTv.setVisibility(View.VISIBLE);
                                // A call counts as paid once paid reaches its amount, for example
                                // paid 1000 of 1000.
                                if (cc.getCall().getPaid() >= cc.getCall().getAmount()) {
                                    item.payBtn.setVisibility(View.GONE);
                                    item.instructionsTv.setHtml(getString(R.string.headset_device_has_paid));
                                } else {
                                    item.payBtn.setVisibility(View.VISIBLE);
                                    item.instructionsTv.setHtml(getString(R.string.headset_instructions));
                                    //ПРоверить на балансе
                                    Observable.just(RealmHelper.getContractById(getContext(), idContract)).subscribe(contract -> {
                                        if (contract.getBalance() >= cc.getCall().getAmount()) {
                                            item.payBtn.setVisibility(View.GONE);
                                            item.instructionsTv.setHtml(getString(R.string.headset_device_has_paid));
                                        }
                                    });
                                }
                            } else {
                                item.payBtn.setVisibility(View.VISIBLE);
                                item.instructionsTv.setVisibility(View.GONE);
                            }

                            break;
                        }
                    }
                })
                .setOnItemClickListener((v, i, model) -> {
                    if (model.isValid()) {
                        Utils.openUri(v.getContext(), model.getInfoUrl());
                    }
                });
    }

    /**
     * Only an entry whose call points at this same device can be cancelled. The progress dialog
     * stays up until onEvent hides it on REQUEST_CANCELLED or ERROR.
     */
    private void cancelRequest(HeadsetDevice headset) {
        for (ContractForHeadset cc : headset.getContracts()) {
            if (cc.getContractId().equals(idContract) && cc.isEnabled()
                    && cc.getCall() != null
                    && cc.getCall().getDeviceId() == headset.getId()
            ) {
                DialogManager.Instance.showProgressDialog(getContext());
                Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_CANCEL_REQUEST", "KEY_ID", cc.getCall().getCallId());
                // Sends only one cancel action per click, even if several entries match.
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before updateData lets the reply event be received. onStop unregisters, so
        // events posted while the fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
        setUpToolbar();
        setUpFloatingButton();
        updateData();
    }

    public void setUpToolbar() {
        getMainActivity().setTitle(R.string.headsets);
    }

    public void setUpFloatingButton() {
        getMainActivity().getFab().hide();
    }

    private void updateData() {
        // Avoids restarting the spinner when the pull gesture has already turned it on.
        if (!binding.refreshLayout.isRefreshing()) {
            binding.refreshLayout.setRefreshing(true);
        }
        Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_GET_HEADSET_DEVICES");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view goes away keeps later emissions from reaching a binding whose
        // views are destroyed.
        if (headsetDisposable != null) {
            headsetDisposable.dispose();
            headsetDisposable = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        // Every event ends the spinner, whatever its action.
        binding.refreshLayout.setRefreshing(false);
        Utils.p(TAG, "onEvent() " + event.getAction());
        if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {
            // The placeholder follows the HeadsetDevice count that RealmHelper reports, not the
            // filtered list, so a contract with no matching devices can show an empty list rather
            // than the placeholder.
            triggerUI(RealmHelper.getCount(getContext(), HeadsetDevice.class) == 0);
        } else if (event.getAction().equals(RestServiceEvent.Action.REQUEST_CREATED)) {
            triggerUI(RealmHelper.getCount(getContext(), HeadsetDevice.class) == 0);
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            triggerUI(RealmHelper.getCount(getContext(), HeadsetDevice.class) == 0);
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.REQUEST_CANCELLED)) {
            // Cancelling only closes the progress dialog and shows a confirmation; the placeholder
            // is left as it was.
            DialogManager.Instance.hide();
            DialogManager.Instance.showAlert(getContext(), R.string.info, R.string.headset_device_request_deleted);
        }
    }

    private void triggerUI(boolean isEmpty) {
        binding.placeHolderTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for confirmation, naming the device and the contract address; only the yes button sends
     * the request.
     */
    private void showWarningDialog(Contract contract, HeadsetDevice headset) {
        Utils.p(TAG, "showWarningDialog() ");
        String msg = Utils.format(getContext(), R.string.msg_deprecate_forpost, headset.getName(), contract.getReadableAddress());
        DialogManager.Instance.showAlert(getContext(), getString(R.string.new_request_for_device_title), msg,
                R.string.yes_string, R.string.no_string,
                (dialog, which) -> {
                    DialogManager.Instance.showProgressDialog(getContext());
                    final String message = Utils.format(getContext(), R.string.message_for_headset_device, headset.getName());
                    // The service receives the contract id, the message and the device id as one
                    // string array under KEY_DATA, in this order. The progress dialog shown above
                    // is hidden on REQUEST_CREATED or ERROR.
                    String[] data = {contract.getId(), message, String.valueOf(headset.getId())};
                    Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_NEW_REQUEST_FOR_HEADSET_DEVICE", "KEY_DATA", data);
                }, dialog -> {
                });
    }
}
