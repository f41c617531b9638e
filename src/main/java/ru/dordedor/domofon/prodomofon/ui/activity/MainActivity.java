/*
 * Main signed-in screen: it hosts a navigation drawer and one content container, and swaps
 * fragments into that container by numeric position codes that come from the drawer, from
 * broadcasts and from launch intents. onCreate binds the layout, builds the drawer and its
 * navigation fragment, and prepares the in-app update manager. It then reads the launch intent,
 * either for extras that open the messages screen or for a deep-link path that opens the video
 * archive or confirms a sign-in on another device. onStart and onStop register and release, as a
 * pair, the event bus subscription, the update listener and the fragment-update receiver. Update
 * checks go from getUpdateInfo into the appUpdateInfo event, which requestUpdate observes, and
 * onStateUpdate then offers installation. User data loaded from Realm feeds the drawer badge and
 * the client id and phone handed to the BLE screen.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.common.RestService;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.AppBadges;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractVideoPanelData;
import dev.zero.io.DialogManager;
import dev.zero.io.interfaces.OnBackListener;
import dev.zero.io.interfaces.PermissionsCallback;
import dev.zero.qr.QrCodeGenerator;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;
import io.realm.internal.ManageableObject;

import java.util.List;
import java.util.Map;

import messaging.HmsGmsPushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ble.BleService;
import ru.dordedor.domofon.prodomofon.ble.NewBLEActivity;
import ru.dordedor.domofon.prodomofon.databinding.ActivityMainWithoutDrawerBinding;
import ru.dordedor.domofon.prodomofon.messaging.PushHandler;
import ru.dordedor.domofon.prodomofon.ui.custom.BadgeDrawerArrowDrawable;
import ru.dordedor.domofon.prodomofon.ui.custom.navigation_layout.NavigationFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.admin.AdminWebFormFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.ContractInfoFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.contracts.ContractListVM;
import ru.dordedor.domofon.prodomofon.ui.fragments.contracts.ContractsListFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.headset.HeadsetRootFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.keys.KeysFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.messages.MessagesFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.multimedia.MultimediaFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.paymentinstruction.PaymentInstructionFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.PhonesFragmentKT;
import ru.dordedor.domofon.prodomofon.ui.fragments.requests.RequestsFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.selectcontractdialog.SelectContractDialog;
import ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity;
import ru.dordedor.domofon.prodomofon.ui.fragments.videopanelsettings.VideoPanelRoot;
import ru.dordedor.domofon.prodomofon.ui.fragments.widget.AboutWidgetFragment;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.ShareImageViewModel;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.SingleLiveEvent;
import ru.dordedor.domofon.prodomofon.ui.viewmodel.UploadFileViewModel;
import ru.dordedor.domofon.prodomofon.util.NavigationUtilKt;

public class MainActivity extends CommonFragmentActivity implements InstallStateUpdatedListener {
    /**
     * Created only below Android 13 and only once, in setupUpdateManager; on newer systems it
     * stays null, so onStart, getUpdateInfo and requestUpdate test it before use.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * getUpdateInfo sets a value here when a flexible update is available; setupUpdateManager
     * subscribes requestUpdate to it, so setting a value starts the update flow.
     */
    private final SingleLiveEvent<AppUpdateInfo> appUpdateInfo = new SingleLiveEvent<>();
    /**
     * Non-null while the install prompt exists, which keeps repeated DOWNLOADED states from
     * building a second dialog; only the postpone button clears it, so the prompt can appear again
     * on a later DOWNLOADED state.
     */
    private MaterialDialog updateDialog;
    /**
     * Set once requestUpdate has started a flexible flow; from then on onStart stops querying for
     * updates for the life of this activity instance.
     */
    private boolean updateRequested = false;

    private ActivityMainWithoutDrawerBinding binding;
    private BadgeDrawerArrowDrawable badgeDrawable;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Replaced with a new receiver in every onStart and unregistered in the matching onStop.
     */
    private BroadcastReceiver updateFragmentBroadcastReceiver;
    /**
     * When set, onBackPressed asks it first, and the default back action runs only if it returns
     * true.
     */
    private OnBackListener backListener;
    /**
     * clientId and clientPhoneNumber are filled by updateDrawerData and handed to the BLE
     * activity; until user data has loaded they hold 0 and null.
     */
    private int clientId;
    private String clientPhoneNumber;
    private boolean allowBleEntrance;
    private UploadFileViewModel uploadFileViewModel;
    private ShareImageViewModel shareImageViewModel;
    public ContractListVM contractListVM;
    /**
     * Holds the most recent updateDrawerData subscription, which onStop disposes; each new call
     * overwrites the reference.
     */
    private Disposable userDisposable;
    /**
     * Built in onCreate with no timeout. requestMicrophonePermissions reads its visibility: it
     * shows the error dialog only while the snackbar is hidden, and it dismisses the snackbar once
     * every permission is granted.
     */
    private Snackbar permissionsSnackbar;
    /**
     * Registered as a field initializer because the activity result API needs registration before
     * the activity is started. On a denial the callback picks one of two paths: if the system
     * still allows a rationale, it shows the explanation dialog, which can relaunch the request;
     * otherwise it points the user to the app settings.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The outer M check adds nothing once this inner check passes;
                        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so
                        // older systems do nothing here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                runOnUiThread(this::showNotificationPermissionRationale);
                            } else {
                                runOnUiThread(this::showSettingDialog);
                            }
                        }
                    }
                }
            });

    /**
     * The positive button opens the system details screen for this app, addressed by a "package:"
     * URI built from getPackageName(), where the user can turn notifications on by hand.
     */
    private void showSettingDialog() {
            DialogManager.Instance.showAlert(MainActivity.this, "Notification Permission",
                    "Требуется разрешение на уведомление. Дайте разрешение на уведомления в настройках",
                    (dialog, which) -> {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    });
    }
    /**
     * The positive button launches the permission request again; the version check is repeated so
     * the launch happens only on Android 13 or later.
     */
    private void showNotificationPermissionRationale() {

            DialogManager.Instance.showAlert(MainActivity.this, "Внимание",
                    "Это разрешение требуется, чтобы показывать уведомления", (dialog, which) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    });
    }
    /**
     * Registration here undoes what onStop removed; on the first start the update listener is also
     * registered once in setupUpdateManager. The update query is skipped once a flexible flow has
     * been requested.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (appUpdateManager != null) {
            appUpdateManager.registerListener(this);
        }
        if (!updateRequested) {
            getUpdateInfo();
        }
        registerReceiver();
    }

    /**
     * Releases what onStart acquired, disposes the drawer data subscription and stops RestService
     * if it runs in the foreground. A failure while checking or stopping that service is logged
     * and not rethrown, so onStop always finishes.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (userDisposable != null) {
            userDisposable.dispose();
        }

        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }

        // After the first onStart this field is non-null, so the call removes the receiver
        // registered by the matching onStart.
        if (updateFragmentBroadcastReceiver != null) {
            unregisterReceiver(updateFragmentBroadcastReceiver);
        }

        try {
            if (RestService.isServiceRunningInForeground(this)) {
                Intent i = new Intent(this, RestService.class);
                stopService(i);
            }
        } catch (Exception e) {
            Utils.e("Service manager can't stop service ", e);
        }
    }

    /**
     * setSupportActionBar has to run before setUpDrawerLayOut, because the drawer toggle uses the
     * toolbar and the badge drawable is built only when getSupportActionBar() returns an action
     * bar. The intent is read after the drawer exists, so the fragments it opens land in a ready
     * container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.p("MyMainActivityTag", "onCreate()");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_without_drawer);
        shareImageViewModel = new ViewModelProvider(this).get(ShareImageViewModel.class);
        uploadFileViewModel = new ViewModelProvider(this).get(UploadFileViewModel.class);
        contractListVM = new ViewModelProvider(this).get(ContractListVM.class);
        NavigationUtilKt.observeData(this);
        setSupportActionBar(binding.toolbar);
        setUpDrawerLayOut();
        setupUpdateManager();


        // Each of the two extras schedules its own messages fragment; if both are true, both posts
        // run and the later one replaces the earlier. Each post runs 500 ms later on the main
        // looper, after onCreate has returned.
        boolean isOpenedForShowingMessage = getIntent().getBooleanExtra("JUST_SHOW_MESSAGES_FRAGMENT", false);
        Utils.p("NavigationUtilTAG","onCreate() # isOpenedForShowingMessage2: "+isOpenedForShowingMessage);
        if (isOpenedForShowingMessage) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> replaceFragment(MessagesFragment.Companion.newInstance(false), false), 500L);
        }
        if (getIntent().getBooleanExtra("SHOW_MESSAGES_FRAGMENT", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> replaceFragment(MessagesFragment.Companion.newInstanceForSendUserID(), false), 500L);
        }

        // Deep links are routed by substring on the URI path: "/archive.html" forwards the whole
        // URI to VideoArchiveActivity, and "/api/contracts/confirm" treats the last path segment
        // as a device hash to confirm.
        Uri uriData = getIntent().getData() ;
        if (uriData != null && uriData.getPath() != null) {
            if (uriData.getPath().contains("/archive.html")) {
                Contract contract = RealmHelper.getContractByNumber(this, Config.getContractNumber());
                Log.d("~~~", "onCreate() # contract: " + contract);
                if (contract != null && uriData.getQueryParameter("time_start") != null) {
                    ContractVideoPanelData data = new ContractVideoPanelData(uriData.getQueryParameter("device"),
                            Config.getSipAccountID(),
                            uriData.getQueryParameter("panel"),
                            "", contract.getId(),
                            contract.getAddress(),
                            contract.getNumber(),
                            Long.parseLong(uriData.getQueryParameter("time_start")));
                }
                // The archive activity receives the original URI unchanged and reads its query
                // parameters itself.
                Intent intent = new Intent(this, VideoArchiveActivity.class);
                intent.setData(uriData);
                startActivity(intent);
            } else if (uriData.getPath().contains("/api/contracts/confirm")) {
                // For a path ending in ".../api/contracts/confirm/abc123" this gives "abc123",
                // which becomes the "device" field of the confirmation body.
                String result = uriData.getLastPathSegment();
                Utils.p("MyMainActivityTag", "uriData: " + result);
                RealmResults<Contract> items = RealmHelper.getContracts(this);
                // With exactly one stored contract the confirmation uses that contract's id after
                // an OK/Cancel prompt. With zero or several contracts the user picks one in
                // SelectContractDialog instead.
                if (items.size() == 1) {
                    Utils.p("QRCODEHASH", "QR data # device hash $result  #  id: ${contracts[0]!!.id}");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("device", result);
                    jsonObject.addProperty("id", items.get(0).getId());
                    // The network call runs only when the user confirms; success is logged and
                    // errors are printed, with no other feedback.
                    DialogManager.Instance.showOkCancelAlert(MainActivity.this, "Внимание",
                            "Подтвердить вход на другом устройстве?", (dialog, which) ->
                    RestClient
                            .getInstance()
                            .postContractConfirm(jsonObject)
                            .subscribe(() -> Utils.p("MyMainActivityTag", "response # login confirmed "), Throwable::printStackTrace), null);
                } else if (getSupportFragmentManager().findFragmentByTag("MyCustomFragment") == null) {   // a recreated screen has it back already
                    new SelectContractDialog(result, items).show(getSupportFragmentManager(), "MyCustomFragment");
                }
            }
        }
        // Long-pressing the toolbar starts a file upload through the view model and shows a
        // developer dialog whose positive button opens the messages fragment.
        binding.toolbar.setOnLongClickListener(v -> {
            uploadFileViewModel.uploadFile();
            DialogManager.Instance
                    .showAlert(this, R.string.developer_title, R.string.developer_mode_drawer_item, R.string.developer_mode_alert_info_msg, R.string.rise_error, (dialog, which) -> replaceFragment(MessagesFragment.Companion.newInstance(false), false), DialogInterface::dismiss);
            return true;
        });
        // The indefinite snackbar's action opens the app permission settings; the text view is
        // found by the Material snackbar's own id so long rationale text can wrap to seven lines.
        permissionsSnackbar = Snackbar.make(findViewById(android.R.id.content),
                R.string.permissions_rationale_text, Snackbar.LENGTH_INDEFINITE).setAction(R.string.action_settings, view -> Utils.openAppPermissionsSettings(this));
        TextView textView = permissionsSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(7);

        // Both extra buttons start hidden but keep their click listeners: one posts a sample local
        // notification through PushHandler, the other derives a hash from the device ANDROID_ID
        // through QrCodeGenerator and logs it.
        binding.fabCamera.setVisibility(View.GONE);
        binding.fabCodecs.setVisibility(View.GONE);

        binding.fabCamera.setOnClickListener(v -> {
            PushHandler pushHandler = new PushHandler(getApplicationContext());
            Map<String, String> data = new ArrayMap<>();
            data.put("type", "message");
            data.put("payload", "text of message");
            pushHandler.showNotification("n.title dfsdf ", "n.body dsf s", data);
        });
        binding.fabCodecs.setOnClickListener(v -> {

            QrCodeGenerator generator = new QrCodeGenerator();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utils.p("MyMainActivityTag", "android ID: " + androidId);
            String url = generator.getURLHash(androidId);
            Utils.p("MyMainActivityTag", "android url: " + url);
            String hash = Uri.parse(url).getLastPathSegment();
            Utils.p("MyMainActivityTag", "android hash: " + hash);
        });

        Utils.p("MyMainActivityTag", "user ID: " + Config.getUserId());
        // The push token is sent to the server on every onCreate; the following log lines print
        // only whether each token is null.
        HmsGmsPushService.Companion.sendToken(this);
        // token values are not written to the log
        Utils.p("MyMainActivityTag", "default token: " + (Config.getToken() == null ? "null" : "***"));
        Utils.p("MyMainActivityTag", "test token   : " + (Config.getSecondToken() == null ? "null" : "***"));
        // The notification permission request is posted with a delay rather than made right away;
        // see requestNotificationPermission.
        requestNotificationPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyMainActivityTag", "onActivityResult # ");
    }

    /**
     * Priority order: an open or visible drawer is closed first. Otherwise the back listener, if
     * there is one, can veto the step by returning false, and then back is consumed with no
     * effect. Before the default action, the cross is tested before the back arrow because
     * showCross also turns the back arrow on, and resetting it restores the drawer icon.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (backListener != null) {
                if (backListener.onBackPressed()) {
                    if (crossShowed) {
                        showCross(false);
                    } else if (backArrowShowed) {
                        showBackArrow(false);
                    }
                    super.onBackPressed();
                }

            } else {
                if (crossShowed) {
                    showCross(false);
                } else if (backArrowShowed) {
                    showBackArrow(false);
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action. The help item opens the help page at the
     * anchor for the fragment currently in main_container, for example "#keys" for KeysFragment,
     * or the page top for any other fragment; that branch then falls through to the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemID = item.getItemId();
        if (itemID == R.id.main_menu_settings) {
            return true;
        } else if (itemID == R.id.main_menu_help) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment instanceof ContractsListFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" + ".html#contracts");
            } else if (fragment instanceof RequestsFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" + ".html#requests");
            } else if (fragment instanceof PhonesFragmentKT) {
                Utils.openUri(this, "https://help.example/android-instruction2" + ".html#phones");
            } else if (fragment instanceof KeysFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" +
                        ".html#keys");
            } else if (fragment instanceof HeadsetRootFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" +
                        ".html#apartment_intercoms");
            } else if (fragment instanceof MessagesFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" +
                        ".html#messages");
            } else if (fragment instanceof AboutWidgetFragment) {
                Utils.openUri(this, "https://help.example/android-instruction2" + ".html#widget");
            } else {
                Utils.openUri(this, "https://help.example/android-instruction2"
                        + ".html");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the update manager while this activity is registered. FAILED also logs the error
     * code. The first DOWNLOADED state while no prompt exists builds an install prompt: install
     * calls completeUpdate, and postpone dismisses the dialog and clears the field so a later
     * DOWNLOADED state can prompt again.
     */
    @Override
    public void onStateUpdate(@NonNull InstallState installState) {
        Log.e("MainActivity_UPDATE_TAG", "onStateUpdate installStatus->" + installState.installStatus());
        if (installState.installStatus() == InstallStatus.FAILED) {
            Log.e("MainActivity_UPDATE_TAG", "onStateUpdate installErrorCode->" + installState.installErrorCode());
        }
        if (installState.installStatus() == InstallStatus.DOWNLOADED && updateDialog == null) {
            updateDialog = new MaterialDialog.Builder(this)
                    .title(R.string.update_dialog_title)
                    .content(R.string.update_dialog_content)
                    .positiveText(R.string.action_install)
                    .onPositive((dialog, which) -> appUpdateManager.completeUpdate())
                    .negativeText(R.string.postpone)
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                        updateDialog = null;
                    }).build();
            updateDialog.show();

        }
    }

    /**
     * Runs from onCreate; below Android 13 it creates the manager once, registers the state
     * listener and connects appUpdateInfo to requestUpdate. On Android 13 and later nothing is set
     * up, so no update check happens at all.
     */
    private void setupUpdateManager() {
        Log.d("MainActivity_UPDATE_TAG", "setupUpdateManager()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && appUpdateManager == null) {
            Log.d("MainActivity_UPDATE_TAG", "appUpdateManager init #");
            appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateManager.registerListener(this);
            appUpdateInfo.observe(this, this::requestUpdate);
        }

    }

    /**
     * Throttled by the stored next-request timestamp, so it queries only when the current time is
     * past it. A flexible update that is available is handed to requestUpdate through the
     * appUpdateInfo event. A developer-triggered update already in progress is resumed as an
     * immediate flow with request code 111. Any other availability state is ignored.
     */
    private void getUpdateInfo() {
        Log.d("MainActivity_UPDATE_TAG", "getUpdateInfo()");
        if (appUpdateManager == null) {
            Log.d("MainActivity_UPDATE_TAG", "getUpdateInfo() appUpdateManager is null");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && System.currentTimeMillis() > Config.getNextUpdateRequest()) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                Log.d("MainActivity_UPDATE_TAG", "getUpdateInfo() updateAvailability->" + appUpdateInfo.updateAvailability() + " availableVersionCode->" + appUpdateInfo.availableVersionCode());
                Log.d("MainActivity_UPDATE_TAG", "getUpdateInfo() isUpdateTypeAllowed FLEXIBLE->" + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    this.appUpdateInfo.setValue(appUpdateInfo);
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        Log.d("MainActivity_UPDATE_TAG", "try startUpdateFlowForResult IMMEDIATE");
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 111);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
            appUpdateManager.getAppUpdateInfo().addOnFailureListener(Throwable::printStackTrace);
        }
    }

    /**
     * updateRequested and the next-request time are written before the flow starts, so the
     * throttle applies even if startUpdateFlowForResult throws. Here 3600 * 6 * 1000L = 21,600,000
     * ms, so the next check waits six hours.
     */
    private void requestUpdate(AppUpdateInfo appUpdateInfo) {
        Log.d("MainActivity_UPDATE_TAG", "requestUpdate() " + appUpdateInfo.toString());
        if (appUpdateManager == null) {
            Log.d("MainActivity_UPDATE_TAG", "requestUpdate() appUpdateManager is null");
            return;
        }
        try {
            Log.d("MainActivity_UPDATE_TAG", "try startUpdateFlowForResult FLEXIBLE");
            updateRequested = true;
            Config.setNextUpdateRequest(System.currentTimeMillis() + (3600 * 6 * 1000L));
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, 111);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }



    /**
     * initialize drawer layout and navigation view of the activity
     */
    public void setUpDrawerLayOut() {
        // The assignment inside the constructor call also stores the drawer in the drawerLayout
        // field. syncState makes the toolbar icon match the drawer's current state, and the
        // navigation fragment is attached last.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout = binding.drawerLayout, binding.toolbar, R.string.material_drawer_open, R.string.material_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        if (getSupportActionBar() != null) {

            badgeDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());

        }
        replaceNavigationFragment();
    }

    /**
     * The "Navigation" tag is the key that updateDrawerItemsVisibility, expandFirst and
     * replaceFragmentAndAnimHamburger use to find this fragment again.
     */
    public void replaceNavigationFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, NavigationFragment.newInstance(), "Navigation").commit();
    }

    /**
     * RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from this app. An intent without
     * the "UPDATE_FRAGMENT" extra yields the default 100 and is ignored; any other value goes to
     * replaceFragment(int), which also closes the drawer.
     */
    private void registerReceiver() {
        updateFragmentBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int indexOfFragmentToUpdate = intent.getIntExtra("UPDATE_FRAGMENT", 100);
                Utils.p("PushHandler", "updateFragmentBroadcastReceiver # onReceive() # fragmentIndex: " + indexOfFragmentToUpdate);
                if (indexOfFragmentToUpdate != 100) {
                    replaceFragment(indexOfFragmentToUpdate);
                }
            }
        };
        ContextCompat.registerReceiver(this, updateFragmentBroadcastReceiver, new IntentFilter("dev.zero.application.webview.UPDATE_FRAGMENT_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * @param position position of selected item from drawer layout
     *                 this method handles all the clicks events for fragment
     *                 every time new fragment is initialized depending on the position
     */
    public void replaceFragment(int position) {
        replaceFragment(position, true);
    }

    /**
     * Maps position codes to screens. Codes 0 and 1 both give the contract list. Codes 22 and 66
     * are variants of 2 and 7 that pass an extra argument of 1. Codes 5, 9 and 14 also hide the
     * buttons. Codes 6, 13, 15, 16, 17 and 19, and any unknown code, act directly or do nothing
     * and leave fragment null. The codes are part of the contract with the drawer and with
     * broadcast senders, so renumbering breaks them.
     */
    public void replaceFragment(int position, boolean onlyDrawMenuItem) {
        Utils.p("MyMainActivityTag", "replaceFragment # position: " + position);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ContractsListFragment();
                break;
            case 1:
                fragment = new ContractsListFragment();
                break;
            case 2:
                fragment = ContractInfoFragment.newInstance(Config.getContractId());
                break;
            case 22:
                fragment = ContractInfoFragment.newInstance(Config.getContractId(), 1);
                break;
            case 3:
                fragment = PhonesFragmentKT.newInstance(Config.getContractNumber(), Config.isSipAllowed(), Config.isSipDevice(), false);
                break;
            case 4:
                fragment = KeysFragment.newInstance(Config.getContractNumber(),false);
                break;
            case 5:
                hideFab();
                fragment = VideoPanelRoot.newInstance(Config.getContractId());
                break;
            case 6:
                NavigationUtilKt.open(this, Config.getContractId());
                break;
            case 7:
                fragment = HeadsetRootFragment.newInstance(Config.getContractId());
                break;
            case 8:
                fragment = new RequestsFragment();
                break;
            case 11:
                fragment = MessagesFragment.Companion.newInstance(false);
                break;
            case 12:
                fragment = new AboutWidgetFragment();
                break;
            case 13:
                // ble intercom
                openBLEActivity();
                break;
            case 14:
                fragment = MultimediaFragment.newInstance();
                setTitle(Utils.getFormattedPhone(Config.getUserPhone()));
                hideFab();
                break;
            case 15:
                // help
                Utils.openUri(this, "https://help.example/android-instruction.html");
                break;
            case 16:
                // contacts
                Utils.openUri(this, "https://help.example/contacts.html");
                break;
            case 17:
                Utils.openAppPermissionsSettings(this);
                break;
            case 18:
                fragment = MessagesFragment.Companion.newInstance(true);
                break;
            case 19:
                DialogManager.Instance
                        .showAlert(this, R.string.logout_title, R.string.log_out_header, R.string.logout_dialog_info_msg, R.string.rise_error, (dialog, which) -> logoutUser(), null);
                break;
            case 20:
                fragment = AdminWebFormFragment.Companion.newInstance();
                break;
            case 9:
                hideFab();
                setTitle(getString(R.string.nav_title_payment));
                fragment = PaymentInstructionFragment.Companion.newInstance();
                break;
            case 66:
                fragment = HeadsetRootFragment.newInstance(Config.getContractId(), 1);
                break;
            default:
                break;
        }
        // The drawer path closes the drawer and uses the open transition, while the other path
        // goes through updateFragment with the close transition; neither adds a back-stack entry,
        // since the last argument is false.
        if (onlyDrawMenuItem) {
            closeNavigationDrawer();
            super.replaceFragment(fragment, R.id.main_container, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false);
        } else {
            super.updateFragment(fragment, R.id.main_container, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, false);
        }

    }

    /**
     * open ble activity
     */
    private void openBLEActivity() {
        // The extras come from the last updateDrawerData result; if user data has not loaded yet,
        // the BLE screen receives 0 and null.
        Intent intent = new Intent(MainActivity.this, NewBLEActivity.class);
        intent.putExtra("CLIENT_ID", clientId);
        intent.putExtra("CLIENT_PHONE", clientPhoneNumber);
        startActivity(intent);
    }

    /**
     * close drawer of activity if it is open
     */
    public void closeNavigationDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Does nothing while the navigation fragment is not attached under its tag; the same holds for
     * expandFirst.
     */
    public void updateDrawerItemsVisibility() {
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Navigation");
        if (navigationFragment != null) {
            navigationFragment.refreshAdapter();
        }
    }

    public void expandFirst() {
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Navigation");
        if (navigationFragment != null) {
            navigationFragment.expandFirst();
        }
    }

    /**
     * Reloads the drawer data every time; no emptiness check is made here.
     */
    public void updateDrawerDataIfEmpty() {
        updateDrawerData();
    }

    /**
     * Takes the first emission whose Realm results have loaded, flattens it into single users,
     * keeps only valid ones and delivers them on the main thread. Validity is checked again there
     * because the earlier filter ran before the thread switch. If several users arrive, each
     * overwrites the fields, so the last one wins.
     */
    public void updateDrawerData() {
        userDisposable = RealmHelper
                .getUserDataFlowable(getApplicationContext())
                .filter(RealmResults::isLoaded)
                .take(1)
                .flatMap(Flowable::fromIterable)
                .filter(ManageableObject::isValid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    if (user.isValid()) {
                        setUpIndicators(user.getBadges());
                        clientId = user.getClientId();
                        clientPhoneNumber = user.getPhone();
                        allowBleEntrance = user.isAllowBleEntrance();
                        Config.setVideoCallEnabled(user.isVideoСallEnabled());
                    }
                });
    }

    /**
     * Runs only while the toolbar shows a navigation icon, and then replaces the toggle's arrow
     * drawable with the badge drawable. For 3 unread messages the badge shows "3"; a count of 0 or
     * less disables it.
     */
    public void setUpIndicators(AppBadges appBadges) {
        Log.d("MyMainActivityTag", "setUpIndicators() " + appBadges.toString());
        Utils.p("MyMainActivityTag", "setUpIndicators() " + appBadges);
        if (binding.toolbar.getNavigationIcon() != null) {
            int badgeCount = appBadges.getMessages();
            drawerToggle.setDrawerArrowDrawable(badgeDrawable);
            if (badgeCount > 0) {
                badgeDrawable.setEnabled(true);
                badgeDrawable.setText(String.valueOf(badgeCount));
            } else {
                badgeDrawable.setEnabled(false);
            }
        }
    }

    /**
     * The backspace icon is set even when hiding. Showing locks the drawer closed and turns the
     * toolbar icon into back navigation; hiding unlocks the drawer, resyncs the toggle and makes
     * the icon open the drawer again.
     */
    @Override
    public void showBackArrow(boolean show) {
        super.showBackArrow(show);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        this.getSupportActionBar().setDisplayShowHomeEnabled(show);
        if (show) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.syncState();
            binding.toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        }
    }

    public void setSubTitle(String subTitle) {
        binding.toolbar.setSubtitle(subTitle);
    }

    /**
     * Moves the main button to the bottom-end corner with large_margin on every side; the cast
     * assumes its parent is a CoordinatorLayout and throws ClassCastException otherwise.
     */
    public void setupFabParams() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getFab().getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.END;
        int margin = (int) getResources().getDimension(R.dimen.large_margin);
        params.setMargins(margin, margin, margin, margin);
        getFab().setLayoutParams(params);
    }

    public void hideFab() {
        binding.fab.hide();
        binding.fabCodecs.hide();
        binding.fabCamera.hide();
    }

    public void setListenerToFab(View.OnClickListener onClickListener) {
        binding.fab.setOnClickListener(onClickListener);
    }

    public FloatingActionButton getFab() {
        return binding.fab;
    }

    /**
     * When a network connection exists, RestService is started in the foreground to remove the
     * push token from the server. An empty second token means a full logout: both services are
     * stopped, all local data and preferences are deleted, and the login screen opens in a cleared
     * task. Otherwise only the second account is dropped: RestClient switches back to the main
     * token, local data is wiped and the activity is recreated to reload under that account.
     */
    public void logoutUser() {
        // delete fcm token from server
        if (Utils.checkConnection(this)) {
            Intent intent = new Intent(this, RestService.class);
            intent.setAction("dev.zero.io_package.Const.Service.ACTION_REMOVE_TOKEN");
            intent.putExtra("KEY_TOKEN", Config.getFcmToken());
            ContextCompat.startForegroundService(this, intent);
        }

        if (Config.getSecondToken().isEmpty()) {
            // clear Config & realm table and go back to login activity
            try {
                if (BleService.isServiceRunningInForeground(this)) {
                    Intent i = new Intent(this, BleService.class);
                    stopService(i);
                }
            } catch (Exception e) {
                Utils.e("Service manager can't stop service ", e);
            }
            try {
                if (RestService.isServiceRunningInForeground(this)) {
                    Intent i = new Intent(this, RestService.class);
                    stopService(i);
                }
            } catch (Exception e) {
                Utils.e("Service manager can't stop service ", e);
            }
            RealmHelper.deleteAllLocalData(this);
            Config.deleteAllPrefs();
            Intent goToLoginActivity = new Intent(MainActivity.this, LoginActivity.class);
            goToLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToLoginActivity);
        } else {
            Config.setSecondToken("");
            RestClient.getInstance().updateAccessToken(Config.getToken());
            RealmHelper.deleteAllLocalData(this);
            Utils.p("MyMainActivityTag", "# default token: " + (Config.getToken() == null ? "null" : "***"));
            Utils.p("MyMainActivityTag", "# test token   : " + Config.getSecondToken());
            this.recreate();
        }
    }

    /**
     * All replace helpers target main_container with the open transition; initBack is forwarded to
     * the base class unchanged.
     */
    public void replaceFragment(Fragment fragment, boolean initBack) {
        super.replaceFragment(fragment, R.id.main_container, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, initBack);
    }

    public void replaceFragmentAndAnimHamburger(Fragment fragment) {
        super.replaceFragmentAndAnimHamburger(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, R.id.main_container);
    }

    /**
     * Expands the drawer entry that matches activeContractKey before the swap; if the navigation
     * fragment is absent, the swap still happens.
     */
    public void replaceFragmentAndAnimHamburger(Fragment fragment, String activeContractKey) {
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Navigation");
        if (navigationFragment != null) {
            navigationFragment.expandItemByContract(activeContractKey);
        }
        super.replaceFragmentAndAnimHamburger(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, R.id.main_container);
    }

    /**
     * showBackArrow runs before the icon is changed because it sets the backspace icon; doing it
     * later would overwrite the cross.
     */
    @Override
    public void showCross(boolean showCross) {
        super.showCross(showCross);
        showBackArrow(showCross);
        if (getSupportActionBar() != null && showCross) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        }
    }

    /**
     * Pass null to let back presses go straight to the default handling.
     */
    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Results come from Dexter. A permanent denial opens an error dialog with a settings button,
     * but only when the snackbar is hidden and the window has focus. Full approval dismisses a
     * visible snackbar. When a rationale is due, the dialog button calls
     * continuePermissionRequest, which Dexter needs before it shows the system prompt.
     */
    public void requestMicrophonePermissions() {
        Utils.p("ContractListVM", "MainActivity requestPermission()");
        Dexter.withContext(this)
                .withPermissions(microphonePermissions())
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Utils.p("ContractListVM", "onPermissionsChecked()");
                        if (report.isAnyPermissionPermanentlyDenied() && permissionsSnackbar != null && !permissionsSnackbar.isShown() && hasWindowFocus()) {
                            DialogManager.Instance
                                    .showErrorDialog(MainActivity.this, R.string.error, R.string.permissions_rationale_text , R.string.action_settings,
                                            (dialog, which) -> dialog.dismiss(), (dialog, which) -> {
                                        Utils.openAppPermissionsSettings(MainActivity.this);
                                        dialog.dismiss();
                                    });
                        }
                        if (report.areAllPermissionsGranted() && permissionsSnackbar != null && permissionsSnackbar.isShown()) {
                            permissionsSnackbar.dismiss();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, final PermissionToken token) {
                        Utils.p("ContractListVM", "onPermissionRationaleShouldBeShown()");
                        runOnUiThread(() -> {
                            DialogManager.Instance
                                    .showErrorDialog(MainActivity.this, R.string.error, R.string.permissions_rationale_text, R.string.can_not_understand, (dialog, which) -> {
                                        token.continuePermissionRequest();
                                        dialog.dismiss();

                                    });
                        });
                    }
                }).check();
    }

    /**
     * The list depends on the API level. Android 13 and later asks only for RECORD_AUDIO. Android
     * 11 and 12 add READ_EXTERNAL_STORAGE. Anything older also adds WRITE_EXTERNAL_STORAGE.
     */
    private String[] microphonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Waits 6000 ms and then skips the request if the activity is finishing. The launcher is used
     * only on Android 13 or later, and only while the permission is not yet granted.
     */
    private void requestNotificationPermission() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        }, 6000L);
    }

    /**
     * The callback always hears the outcome: onGranted on approval, and onDenied on every denial.
     * A permanent denial also shows a dialog offering the app settings. A rationale dialog
     * continues the pending request when its button is pressed.
     */
    public void requestContactsPermission(PermissionsCallback callback) {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        callback.onGranted();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        if (permissionDeniedResponse.isPermanentlyDenied()) {
                            runOnUiThread(() -> {
                                DialogManager.Instance
                                        .showErrorDialog(MainActivity.this, R.string.error, R.string.permissions_contacts_rationale_text , R.string.action_settings, R.string.can_not_understand,
                                                (dialog, which) -> {
                                                    Utils.openAppPermissionsSettings(MainActivity.this);
                                                    dialog.dismiss();
                                                }, (dialog, which) -> dialog.dismiss());
                            });
                        }
                        callback.onDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        DialogManager.Instance
                                .showErrorDialog(MainActivity.this, R.string.error, R.string.permissions_contacts_rationale_text, (dialog, which) -> {
                                    permissionToken.continuePermissionRequest();
                                });
                    }
                }).check();
    }

    /**
     * Delivered only between onStart and onStop, while this activity is registered on the default
     * bus. NEED_AUTH logs the user out, opens the login screen in a cleared task and finishes.
     * USER_UPDATED reloads drawer data. UPDATE_REQUIRED shows a dialog whose button opens the
     * app's store page.
     */
    @Subscribe
    public void onEvent(RestServiceEvent event) {
        if (event.getAction().equals(RestServiceEvent.Action.NEED_AUTH)) {
            logoutUser();
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (event.getAction().equals(RestServiceEvent.Action.USER_UPDATED)) {
            Log.d("MyMainActivityTag", "Event Bus USER_UPDATED action called");
            updateDrawerData();
        } else if (event.getAction().equals(RestServiceEvent.Action.UPDATE_REQUIRED)) {
            DialogManager.Instance.showErrorDialog(MainActivity.this, R.string.update_alert_title, R.string.update_alert_content, (dialog, which) -> Utils.openAppOnPlayMarket(getApplicationContext()));
        }
    }

}
