/*
 * Shows a contract's regular and single services as a list, lets the user switch regular services
 * on or off, and downloads the contract document. The contract id comes from the arguments or from
 * saved state. Each onStart asks the REST service to reload contract info and subscribes to a
 * Realm flowable that rebuilds the item list on every change. EventBus events from the REST
 * service stop the refresh spinner, toggle the empty placeholder and close progress dialogs. A
 * checkbox toggle goes through serviceChanged, then an optional notice alert, then a confirmation
 * dialog. Confirming sends an activate or deactivate action; cancelling reverts the checkbox.
 * onStop disposes the subscription and unregisters from the bus, so each onStart sets both up
 * again.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.costs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import dev.zero.application.Config;
import dev.zero.application.MyApp;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractInfo;
import dev.zero.application.network.models.CostItem;
import dev.zero.application.network.models.RegularServices;
import dev.zero.application.network.models.SingleService;
import dev.zero.io.DialogManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmChangeListener;

import ir.siaray.downloadmanagerplus.enums.DownloadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.databinding.FragmentCalculationsBinding;
import ru.dordedor.domofon.prodomofon.databinding.InfoItemBinding;
import ru.dordedor.domofon.prodomofon.downloadmanager.DownloadManagerHandler;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.BindingListener;
import ru.dordedor.domofon.prodomofon.ui.universalRVAdapter.SimpleRVBindingAdapter;

@SuppressWarnings({"WeakerAccess"})
public class CostsFragment extends Fragment {
    private static final String TAG = CostsFragment.class.getSimpleName();

    private FragmentCalculationsBinding binding;

    // Subscription to the Realm flowable built in initDataPublisher; it is disposed in onStop.
    private Disposable dp;

    // Created on the first list emission and reused for later ones.
    private SimpleRVBindingAdapter<CostItem> rvAdapter;
    private Contract contract;
    private String idContract;

    // Stores the id under "KEY_ID". onCreateView reads that key from the arguments, and
    // onSaveInstanceState writes the same key.
    public static CostsFragment newInstance(String idContract){
        CostsFragment agreementsFragment = new CostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", idContract);
        agreementsFragment.setArguments(bundle);
        return agreementsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calculations, container, false);

        // This screen keeps the layout's web view hidden.
        binding.webView.setVisibility(View.GONE);

        // Arguments win over saved state. If neither holds an id, no contract, button or refresh
        // listener is set up, and onStart skips loading, so only the layout manager is applied.
        if (getArguments() != null)
            idContract = getArguments().getString("KEY_ID");
        else if (savedInstanceState != null)
            idContract = savedInstanceState.getString("KEY_ID");

        Utils.p(TAG, "onCreateView() " + idContract);
        if (idContract != null) {
            initContract(idContract);

            // The tap hides the button and shows the progress indicator. The status callback in
            // downloadContract shows the button again and hides the indicator.
            binding.bottomActionBtn.setOnClickListener(v -> {
                Utils.p(TAG, "download link: " + Config.getApiBaseUrl() + String.format("contracts/export/%s.docx", idContract));
                Uri openURI = Uri.parse(Config.getApiBaseUrl() + String.format("contracts/export/%s.docx", idContract))
                        .buildUpon()
                        .build();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, openURI);

                Bundle headers = new Bundle();
                headers.putString("Authorization", "Bearer " + Config.getToken());
                browserIntent.putExtra(Browser.EXTRA_HEADERS, headers);

                binding.bottomActionBtn.setVisibility(View.GONE);
                binding.contractLoadingProgress.setVisibility(View.VISIBLE);
                downloadContract();
            });
            binding.bottomActionBtn.setText(R.string.download_contract_btn);
            binding.placeHolder.setText(R.string.empty_services);
            binding.refreshLayout.setColorSchemeColors(Utils.getColor(getContext(), R.color.colorPrimaryLight));
            // Pull-to-refresh only requests a new load. The list itself changes through the Realm
            // subscription from initDataPublisher.
            binding.refreshLayout.setOnRefreshListener(() -> {
                getContractInfo(idContract);
            });
        }
        binding.infoItemsList.setLayoutManager(new LinearLayoutManager(getContext()));

       return binding.getRoot();
   }

    @Override
    public void onStart() {
        super.onStart();

        if (idContract != null) {
            // The load request comes before the subscription. The flowable then delivers both the
            // stored data and the data written after the request completes.
            getContractInfo(idContract);
            initDataPublisher(idContract);
        }
        // This is paired with the unregister in onStop, so onEvent only receives events between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // dp stays null when onStart never ran with a contract id.
        if (dp != null)
            dp.dispose();

    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in initContract, so Realm no longer calls back into a
        // fragment whose views are gone.
        if (contract != null) {
            contract.removeAllChangeListeners();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Lets the savedInstanceState branch of onCreateView recover the id when the fragment is
        // recreated without arguments.
        outState.putString("KEY_ID", idContract);
        super.onSaveInstanceState(outState);
    }

    private void downloadContract() {
        DownloadManagerHandler downloadManagerHandler = new DownloadManagerHandler();
        // Each call uses a new handler, targeting the API base URL plus
        // "contracts/export/<id>.docx" and saving to "<id>.docx". For id 42 that is
        // ".../contracts/export/42.docx" saved as "42.docx".
        downloadManagerHandler.init(MyApp.getInstance(), Config.getApiBaseUrl() + String.format("contracts/export/%s.docx", idContract), idContract + ".docx");

        downloadManagerHandler.setOnChangeStatus(value -> {

            // The views are changed through post, so the update runs on the UI thread whatever
            // thread reports the status. This happens for every status, not only on completion.
            binding.contractLoadingProgress.post(()->{
                binding.contractLoadingProgress.setVisibility(View.GONE);
                binding.bottomActionBtn.setVisibility(View.VISIBLE);
            });


            // a failed download asks for storage permission and retries once it is newly granted
            if (value == DownloadStatus.FAILED) {
                // Read before the request, so a retry happens only when the permission was missing
                // and the user has now granted it. If it was already granted, a failed download
                // shows the toasts but does not start another download.
                boolean wasGranted = ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                Toast.makeText(requireContext(), "FAIL", Toast.LENGTH_SHORT).show();
                Dexter.withContext(MyApp.getInstance())
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Toast.makeText(requireContext(), "Granted", Toast.LENGTH_SHORT).show();
                                // Recursion starts a fresh handler and listener. A second failure
                                // goes through the same check again, but by then the permission is
                                // granted, so the chain stops.
                                if (!wasGranted)
                                    downloadContract();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(requireContext(), "Denied", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                            }
                        }).check();
            }
            // The status listener has to return a value; it returns null for every status.
            return null;
        });

        downloadManagerHandler.start();
    }

    private void initContract(String idContract){
        // The change listener replaces the contract field with each valid update. onDestroyView
        // removes it.
        contract = RealmHelper.getContractByIdAsync(getContext(), idContract);
        contract.addChangeListener(new RealmChangeListener<Contract>() {
            @Override
            public void onChange(@NonNull Contract contract) {
                // Skips notifications for a Contract that is no longer valid.
                if (contract.isValid()) {
                    Utils.p(TAG, "onChange() ");
                    CostsFragment.this.contract = contract;
                }
            }
        });
    }

    private void getContractInfo(String idContract){
        // The spinner stays on until onEvent receives any REST event, whether success or error.
        binding.refreshLayout.setRefreshing(true);
        Utils.sendActionToRestService(getContext(),
                "dev.zero.io_package.Const.Service.ACTION_GET_CONTRACT_INFO",
                "KEY_ID", idContract);

        // The placeholder depends on whether any ContractInfo row exists at all, not only one for
        // this contract. It is decided from the data stored before the new load returns.
        triggerUI(RealmHelper.getCount(getContext(), ContractInfo.class) == 0);
    }

    // true shows the empty placeholder and hides the list; false does the reverse.
    private void triggerUI(boolean state){
        Utils.p(TAG, "triggerUI() " + state);
        binding.placeHolder.setVisibility(state ? View.VISIBLE : View.GONE);
        binding.infoItemsList.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    private void initDataPublisher(String idContract){
        Utils.p(TAG, "initDataPublisher()");
        // Each emission of the Realm results passes only if loaded and valid. It is then flattened
        // to single objects and narrowed to the one whose id matches, and that one becomes a flat
        // row list: a header, the regular services, a second header, then the single services.
        dp = RealmHelper.getContractsInfo(getContext(), idContract)
                .filter(contractInfos -> contractInfos.isLoaded() && contractInfos.isValid())
                .flatMap(Flowable::fromIterable)
                .filter(contractInfo -> contractInfo.getId().equals(idContract))
                .map(contractInfo -> (ContractInfo) contractInfo)
                .map(contractInfo -> {
                    Utils.p(TAG, "mapping list ");
                    ArrayList<CostItem> list = new ArrayList<>();
                    // Header rows use the three-argument constructor with amount 0 and no flags.
                    list.add(new CostItem(getString(R.string.static_services), 0, CostItem.Type.HEADER));
                    // Regular services carry every flag the row needs: editable, hidden,
                    // activated, includable, disabled, group, removeAfter, text color and
                    // messages.
                    for (RegularServices rregularServices : contractInfo.getRegularServices()) {
                        list.add(new CostItem(rregularServices.getId(),
                                rregularServices.getName(),
                                rregularServices.getAmount(),
                                CostItem.Type.ITEM_REGULAR,
                                rregularServices.isIsEditable(),
                                rregularServices.isHidden(),
                                rregularServices.isActivated(),
                                rregularServices.isIncludable(),
                                rregularServices.getGroupId(),
                                rregularServices.getRemoveAfter(),
                                rregularServices.getTextColor(),
                                rregularServices.getMessages(),
                                rregularServices.isDisabled()));
                    }
                    // non-includable services first, includable ones after them
                    Collections.sort(list, new Comparator<CostItem>() {
                        @Override
                        public int compare(CostItem o1, CostItem o2) {
                            // The sort covers the first header too. Boolean.compare puts false
                            // before true, and Collections.sort is stable, so items with equal
                            // includable flags keep their server order.
                            return Boolean.compare(o1.isIncludable(), o2.isIncludable());
                        }
                    });

                    // Added after the sort, so the second header and the single services are never
                    // reordered.
                    list.add(new CostItem(getString(R.string.single_services), 0, CostItem.Type.HEADER));
                    for (SingleService signleServices : contractInfo.getSingleServices()) {
                        // Single services get only a name, an amount and the ITEM_SINGLE type, so
                        // no checkbox is shown for them.
                        list.add(new CostItem(signleServices.getTypeName(), signleServices.getAmount(), CostItem.Type.ITEM_SINGLE));
                    }
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initAdapter, Throwable::printStackTrace);
    }


    private void initAdapter(ArrayList<CostItem> items) {
        Utils.p(TAG, "initAdapter() " + items.size());
        // The first list builds the adapter and its binding listener. Later lists replace the data
        // and set the same adapter on the list again.
        if (rvAdapter == null) {
            rvAdapter = SimpleRVBindingAdapter.createInstance(items)
                    .bindRecyclerView(binding.infoItemsList, R.layout.info_item)
                    .withCustomBinding(new BindingListener<CostItem, InfoItemBinding>() {
                        @Override
                        public void onBindItem(@NonNull InfoItemBinding dataBinding, int viewType, CostItem item) {
                            // Each bind creates a new view model for the row's item.
                            dataBinding.setCostVM(new CostItemVM(item));
                            if (item.getType() == CostItem.Type.ITEM_REGULAR) {
                                Utils.p(TAG, "service -> " + item.getText() + " isIncludable="+item.isIncludable()+" isEditable="+ item.isEditable() + " isActivated=" + item.isActivated() + " isHidden="+ item.isHidden() + " RemoveAfter=" + item.getRemoveAfter());



                                // This enabled rule is the exact complement of
                                // CostItemVM.getCheckboxFakeViewVisibility. A locked checkbox
                                // therefore always has the fake view and its explanation handler.
                                dataBinding.serviceCheckBox.setEnabled((item.isEditable() || item.isIncludable()) && !item.isDisabled());

                                Spanned messageActivate = null;
                                if (item.getMessages() != null && item.getMessages().getActivate() != null){
                                    messageActivate = Utils.fromHtml(item.getMessages().getActivate());
                                }

                                // Lambdas need an effectively final local, hence the copy. The
                                // same pattern is used for the info message below.
                                CharSequence finalMessageActivate = messageActivate;
                                // Shows the activate message as an alert when there is one;
                                // otherwise it shows a short "not available" toast.
                                dataBinding.fakeView.setOnClickListener(v -> {
                                    if (finalMessageActivate != null) {
                                        DialogManager.Instance.showAlert(getContext(), R.string.not_available, finalMessageActivate);
                                    } else {
                                        Utils.showToast(v.getContext(), R.string.not_available);
                                    }
                                });

                                // detach the listener so restoring the state doesn't trigger serviceChanged
                                dataBinding.serviceCheckBox.setOnCheckedChangeListener(null);
                                // Checked means activated and not scheduled for removal. An
                                // activated item with removeAfter set shows unchecked.
                                dataBinding.serviceCheckBox.setChecked(item.isActivated() && item.getRemoveAfter() == null);
                                // Attached after setChecked on every bind, so recycled rows never
                                // keep a listener for an earlier item.
                                dataBinding.serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        serviceChanged(item, isChecked, buttonView);
                                    }
                                });

                                Spanned message = null;
                                if (item.getMessages() != null && item.getMessages().getInfo() != null) {
                                    message = Utils.fromHtml(item.getMessages().getInfo());
                                }

                                Spanned finalMessage = message;

                                // Tapping the info text opens an alert only when the item has an
                                // info message; otherwise the tap does nothing.
                                dataBinding.infoTextTv.setOnClickListener(v -> {
                                    if (finalMessage != null){
                                        DialogManager.Instance.showAlert(getContext(), R.string.not_available, finalMessage);
                                    }
                                });

                            } else if (item.getType() == CostItem.Type.ITEM_SINGLE) {
                                Spanned message = null;
                                if (item.getMessages() != null && item.getMessages().getInfo() != null) {
                                    message = Utils.fromHtml(item.getMessages().getInfo());
                                }

                                Spanned finalMessage = message;

                                // Same info-message behavior as regular rows. Single rows get no
                                // checkbox or fake-view handlers.
                                dataBinding.infoTextTv.setOnClickListener(v -> {
                                    if (finalMessage != null){
                                        DialogManager.Instance.showAlert(getContext(), R.string.not_available, finalMessage);
                                    }
                                });
                                Utils.p(TAG, "service -> " + item.getText() + " isIncludable="+item.isIncludable()+" isEditable="+ item.isEditable() + " isActivated=" + item.isActivated() + " isHidden="+ item.isHidden());
                            }
                        }
                    });
        } else {
            rvAdapter.setData(items);
            binding.infoItemsList.setAdapter(rvAdapter);
        }
    }

    // Called for both user taps and programmatic reverts. A state that already matches the item
    // does nothing: checking an activated item without removeAfter, or unchecking an item that is
    // not activated or has removeAfter.
    private void serviceChanged(CostItem item, boolean isChecked, CompoundButton buttonView) {
        // A check on an item that has an activate message shows that message first. Only the
        // alert's button leads on to the confirmation dialog.
        if (isChecked) {
            if (item.isActivated() && item.getRemoveAfter() == null)
                return;
            // An empty activate message is treated the same as a missing one and goes straight to
            // confirmation.
            if (item.getMessages() != null && item.getMessages().getActivate() != null && item.getMessages().getActivate().length() != 0) {
                DialogManager.Instance.showAlert(getContext(), R.string.attention, Utils.fromHtml(item.getMessages().getActivate()),
                        (dialog, which) -> showActivateDialog(item, buttonView));
            } else
                showActivateDialog(item, buttonView);
        } else {
            // Unchecking acts only for an item that is active and not pending removal. Any other
            // item was already shown unchecked, so nothing is sent.
            if (item.isActivated() && item.getRemoveAfter() == null) {
                if (item.getMessages() != null && item.getMessages().getDeactivate() != null && item.getMessages().getDeactivate().length() != 0) {
                    DialogManager.Instance.showAlert(getContext(), R.string.attention, Utils.fromHtml(item.getMessages().getDeactivate()),
                            (dialog, which) -> showDeactivateDialog(item, buttonView));
                } else
                    showDeactivateDialog(item, buttonView);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void showActivateDialog(CostItem item, CompoundButton buttonView) {
        DialogManager.Instance.showOkCancelAlert(getContext(), getString(R.string.attention), Utils.format(getContext(), R.string.activate_service_dialog_message, item.getText()),
                (dialog, which) -> {
                    // Confirming shows a progress dialog and sends contract id, service id and
                    // group id. onEvent hides the dialog on ERROR or SERVICE_ACTIVATED.
                    DialogManager.Instance.showProgressDialog(getContext());
                    Utils.sendActionToRestService(getContext(),
                            "dev.zero.io_package.Const.Service.ACTION_ACTIVATE_SERVICE",
                            "KEY_DATA", new String[]{idContract, item.getId(), item.getGroupId()});
                }, (dialog) -> {
                    dialog.dismiss();
                    // The checkbox returns to the state derived from the item. For example, an
                    // activated item with removeAfter set goes back to unchecked, and the
                    // resulting serviceChanged(false) does nothing because the item is not active
                    // without removeAfter.
                    buttonView.setChecked(item.isActivated() && item.getRemoveAfter() == null);
                });
    }

    @SuppressLint("CheckResult")
    private void showDeactivateDialog(CostItem item, CompoundButton buttonView) {
        DialogManager.Instance.showOkCancelAlert(getContext(), getString(R.string.attention), Utils.format(getContext(), R.string.deactivate_service_dialog_message, item.getText()),
                (dialog, which) -> {
                    // onEvent hides this progress dialog on ERROR or SERVICE_DEACTIVATED.
                    DialogManager.Instance.showProgressDialog(getContext());
                    Utils.sendActionToRestService(getContext(),
                            "dev.zero.io_package.Const.Service.ACTION_DEACTIVATE_SERVICE",
                            "KEY_DATA", new String[]{idContract, item.getId(), item.getGroupId()});
                }, (dialog) -> {
                    dialog.dismiss();
                    // Only isActivated is used here. Deactivation is offered only for active
                    // items, so the box is checked again, and the resulting serviceChanged(true)
                    // returns at its first test.
                    buttonView.setChecked(item.isActivated());
                });
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        Utils.p(TAG, "onEvent() " + event.getAction());
        // Every event stops the refresh spinner, including actions none of the branches below
        // handle.
        binding.refreshLayout.setRefreshing(false);
        if (event.getAction().equals(RestServiceEvent.Action.DATA_LOADED)) {

            // DATA_LOADED only updates the placeholder; the list content arrives through the Realm
            // subscription.
            triggerUI(RealmHelper.getCount(getContext(), ContractInfo.class) == 0);

        } else if (event.getAction().equals(RestServiceEvent.Action.ERROR)) {
            triggerUI(RealmHelper.getCount(getContext(), ContractInfo.class) == 0);
            // An error also closes any progress dialog left open by an activate or deactivate
            // request.
            DialogManager.Instance.hide();
        }  else if (event.getAction().equals(RestServiceEvent.Action.SERVICE_ACTIVATED)) {
            DialogManager.Instance.hide();
        } else if (event.getAction().equals(RestServiceEvent.Action.SERVICE_DEACTIVATED)) {
            DialogManager.Instance.hide();
        }
    }
}
