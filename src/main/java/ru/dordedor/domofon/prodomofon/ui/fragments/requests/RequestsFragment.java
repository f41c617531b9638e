/*
 * Lists the service requests stored for the current contract address, refreshes them from the rest
 * service and offers actions on each request. onCreateView binds a Realm-backed list whose item
 * click opens a detail dialog. A request with status 3 can be restored with new problem text, and
 * one whose isWorkCanceled() is true can be cancelled. Refreshes and these actions are sent as
 * rest-service actions, and their results come back as RestServiceEvents, handled while the
 * fragment is started. onStart also clears the stored calls badge, and the floating button opens
 * NewRequestFragment when at least one contract is stored.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.requests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.AppBadges;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ServiceRequest;
import dev.zero.application.network.models.User;
import dev.zero.io.DialogManager;
import dev.zero.io.FabHider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.databinding.FragmentRequestsBinding;
import ru.dordedor.domofon.prodomofon.databinding.RequestDescriptionBinding;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.AbstractFragment;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.RealmRVBindingAdapter;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ServiceRequestVM;

public class RequestsFragment extends AbstractFragment {

    private static final String TAG = "RequestsFragment";

    private FragmentRequestsBinding binding;
    /**
     * Holds the most recently built detail dialog so onEvent can close it once a restore succeeds.
     */
    private MaterialDialog infoDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentRequestsBinding.inflate(inflater);

        binding.requestsRefreshLayout.setColorSchemeColors(Utils.getColor(getContext(), 2131099712));
        // Pull-to-refresh uses the same updateData that onStart calls.
        binding.requestsRefreshLayout.setOnRefreshListener(this::updateData);

        // List Details Events setup
        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));

        // The address is read once, so the list query reflects a later change of contract only
        // after the view is created again.
        final String address = Config.getContractAddress();
        Utils.p(TAG, "Address of current contract: " + address);

        // Each row is bound through a new ServiceRequestVM wrapping its request.
        RealmRVBindingAdapter.createInstance(RealmHelper.getServiceRequestsByAddress(getContext(), address), true)
                .bindRecyclerView(binding.list, 2131558630)
                .<ru.dordedor.domofon.prodomofon.databinding.RequestItemBinding>withCustomBinding((binding, pos, obj) -> binding.setRequest(new ServiceRequestVM(obj)))
                .setOnItemClickListener((view, position, request) -> {
                    // This local binding shadows the field. It is the dialog's own layout, and its
                    // problemEt supplies the text for a restore.
                    RequestDescriptionBinding binding = RequestDescriptionBinding.inflate(getLayoutInflater());
                    binding.setRequest(new ServiceRequestVM(request));

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(requireContext())
                            .title(Utils.format(getContext(), 2132017675, request.getCallId()))
                            .customView(binding.getRoot(), true);

                    // status 3: closed request, can be restored
                    if (request.getStatus() == 3) {
                        // Restore needs non-empty text. The payload is the request id, then the
                        // problem text; on empty text the field shows an error and nothing is
                        // sent.
                        builder
                                .positiveText(2132017672)
                                .onPositive((dialog, which) -> {
                                    String problem = binding.problemEt.getText().toString();
                                    if (problem.length() > 0) {
                                        String[] data = new String[]{request.getId(), problem};
                                        DialogManager.Instance.showProgressDialog(getContext());
                                        Utils.sendActionToRestService(getContext(),
                                                "dev.zero.io_package.Const.Service.ACTION_RESTORE_REQUEST", "KEY_DATA", data);
                                    } else {
                                        binding.problemEt.setError(getText(2132017757));
                                        binding.problemEt.requestFocus();
                                    }
                                })
                                .negativeText(2132017192)
                                .onNegative((dialog, which) -> dialog.dismiss());
                    } else if (request.isWorkCanceled()) {
                        // Cancel sends only the call id under KEY_ID, while restore sends getId().
                        // A request that matches neither branch gets a dialog with only its title
                        // and details.
                        builder
                                .negativeText(2132017270)
                                .negativeColor(Utils.getColor(getContext(), 2131099702))
                                .onNegative((dialog, which) -> {
                                    DialogManager.Instance.showProgressDialog(getContext());
                                    Utils.sendActionToRestService(getContext(),
                                            "dev.zero.io_package.Const.Service.ACTION_CANCEL_REQUEST", "KEY_ID", request.getCallId());
                                });
                        builder.positiveText(2132017192)
                                .onPositive((dialog, which) -> dialog.dismiss());
                    }
                    // Each click replaces infoDialog, so onEvent can dismiss only the latest
                    // dialog.
                    infoDialog = builder.build();
                    infoDialog.show();
                });

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpFloatingButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpToolbar();
        EventBus.getDefault().register(this);
        // Each time the fragment starts, it asks for fresh data and resets the badge.
        updateData();
        resetBadge();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void resetBadge() {
        // Runs as an async Realm transaction. The server is told to reset the "calls" badge only
        // when a User exists and its calls count is above 0, and the count is first set to 0. On
        // later visits the count is 0, so nothing more is sent.
        RealmHelper.getInstance(getContext()).executeTransactionAsync(realm -> {
            User user = realm.where(User.class).findFirst();
            if (user != null) {
                AppBadges badgesGetObject = user.getBadges();
                if (badgesGetObject.getCalls() > 0) {
                    badgesGetObject.setCalls(0);
                    user.setBadges(badgesGetObject);
                    realm.copyToRealmOrUpdate(user);
                    Utils.sendActionToRestService(getContext(),
                            "dev.zero.io_package.Const.Service.ACTION_RESET_BADGE", "KEY_NAME", "calls");
                }
            }
        });
    }

    private void updateData() {
        // Without a stored contract no fetch is sent and the refresh indicator is stopped.
        if (RealmHelper.getCount(getContext(), Contract.class) > 0) {
            binding.requestsRefreshLayout.setRefreshing(true);
            Utils.sendActionToRestService(getContext(), "dev.zero.io_package.Const.Service.ACTION_GET_REQUESTS");
        } else {
            binding.requestsRefreshLayout.setRefreshing(false);
            Utils.showToast(getContext(), 2132017207);
        }
        // The placeholder is chosen from the count stored before the fetch returns. With 0
        // requests stored, the placeholder shows until DATA_LOADED checks the count again.
        triggerUI(RealmHelper.getCount(getContext(), ServiceRequest.class) == 0);
    }

    /**
     * Exactly one of the placeholder and the list is visible at a time.
     */
    private void triggerUI(boolean isEmpty) {
        binding.requestsPlaceHolder.setVisibility((isEmpty) ? View.VISIBLE : View.GONE);
        binding.list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        // Every event stops the refresh indicator, whatever its action.
        binding.requestsRefreshLayout.setRefreshing(false);
        if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {
            triggerUI(RealmHelper.getCount(getContext(), ServiceRequest.class) == 0);
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            // An error also hides the progress dialog of any pending restore or cancel.
            DialogManager.Instance.hide();
            triggerUI(RealmHelper.getCount(getContext(), ServiceRequest.class) == 0);
        } else if (event.getAction().equals(RestServiceEvent.Action.REQUEST_RESTORED)) {
            // The dialog may never have been opened or may already be closed, so it is checked
            // before dismissing.
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            Utils.showToast(getContext(), 2132017744);
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR_RESTORE_REQUEST)) {
            Utils.p(TAG, "Action ERROR_RESTORE_REQUEST is not implemented");
        } else if (event.getAction().equals(RestServiceEvent.Action.REQUEST_CANCELLED)) {
            Utils.showToast(getContext(), 2132017673);
            DialogManager.Instance.hide();
            // After a cancel the list is fetched again, so the changed request is reloaded.
            updateData();
        }
    }

    public void setUpToolbar() {
        getMainActivity().setTitle(2132017677);
    }

    public void setUpFloatingButton() {
        getMainActivity().getFab().show();
        // Ties the floating button's visibility to scrolling of the list.
        FabHider.bindWithRecyclerView(binding.list, getMainActivity().getFab(), FabHider.AnimationType.TRANSITION);
        getMainActivity().setupFabParams();
        FabHider.showWithTransition(getMainActivity().getFab());
        getMainActivity().setListenerToFab(view -> {
            // Contracts are checked at click time, because NewRequestFragment can only offer
            // addresses of stored contracts.
            if (RealmHelper.getCount(getContext(), Contract.class) > 0) {
                getMainActivity().replaceFragmentAndAnimHamburger(new NewRequestFragment());
            } else {
                Utils.showToast(getContext(), 2132017206);
            }
        });
    }
}
