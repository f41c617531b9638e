/*
 * Runs as a foreground service that turns command intents into REST calls: onStartCommand matches
 * the intent action, reads its extras and calls one request method. Each request method subscribes
 * to an Observable from the lazily obtained RestClient, stores results through RealmHelper and
 * reports the outcome on the event bus as a RestServiceEvent action, so callers receive results
 * only as events and stored data. Every subscription it creates goes into one CompositeDisposable,
 * which onDestroy disposes. Most failures go through handleError, which maps HTTP codes and
 * network exceptions to events and toasts. The door-opening paths also broadcast to the widget
 * provider or stop the service after a delay.
 */
package dev.zero.application.network.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.zero.application.Config;
import dev.zero.application.PendingIntentCompat;
import dev.zero.application.R;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.AuthEvent;
import dev.zero.application.network.eventbus.BusHelper;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ErrorResponse;
import dev.zero.application.network.models.Key;
import dev.zero.application.network.models.NewMessage;
import dev.zero.application.network.models.RegularServices;
import dev.zero.application.network.models.SupportMessage;
import dev.zero.application.opendoor.DomofonWidgetProvider;
import dev.zero.application.opendoor.OpenDoorNotification;
import dev.zero.application.opendoor.ScreenOnOffBroadcastReceiver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

public class RestService extends Service {

    /**
     * Channel id is the decimal text of the hash code of the simple class name. startForeground
     * uses the same hash as its notification id, so both stay fixed across runs as long as the
     * class name is unchanged.
     */
    public static final String CHANNEL_ID = String.valueOf(RestService.class.getSimpleName().hashCode());
    private static final String TAG = RestService.class.getSimpleName();
    /**
     * Filled on the first getRestClient call and reused after that.
     */
    private RestClient restClient;
    /**
     * Created in onCreate after the foreground start and disposed in onDestroy. Each request
     * method adds its subscription here. Once the container is disposed, RxJava disposes any
     * subscription added later straight away.
     */
    private CompositeDisposable disposable;
    // Shows the open-door notification on screen off/on while this service runs (its buttons come back here).
    private final ScreenOnOffBroadcastReceiver screenOnOffReceiver = new ScreenOnOffBroadcastReceiver();

    // Проверка, запущен ли сервис в режиме foreground
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunningInForeground(Context context) {
        // Scans the running-service list for this class name and returns true only when a matching
        // entry is marked foreground; it returns false when nothing matches. Since API 26
        // getRunningServices lists only the caller's own services, which still includes this
        // class.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RestService.class.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enters the foreground first, because a service launched with startForegroundService must
     * call startForeground soon after it starts. It then creates the disposable container and
     * registers the screen receiver for screen on, screen off and user present.
     * RECEIVER_NOT_EXPORTED limits the receiver to system and in-app broadcasts, and onDestroy
     * must unregister it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.e(TAG, "onCreate()");
        prepareAndStartForeground();
        disposable = new CompositeDisposable();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        ContextCompat.registerReceiver(this, screenOnOffReceiver, screenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Dispatches on the exact action string; a null or unknown action does nothing beyond the
     * foreground refresh. Commands whose required extras fail hasExtra are skipped without notice.
     * START_STICKY asks the system to recreate the service after it is killed, and such a restart
     * may deliver a null intent, which the null check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.e(TAG, (intent != null ? "onStartCommand() " + intent.getAction() : "onStartCommand() null"));
        // Runs on every command. startForeground with the same id replaces the posted
        // notification, so the call is harmless when the service is already in the foreground and
        // required when the start came through startForegroundService.
        prepareAndStartForeground();
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA":
                        getUserData();
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_CONTRACT":
                        if (intent.hasExtra("KEY_DATA")) {
                            // KEY_DATA must hold at least two strings: the first is sent as pass
                            // and the second as flat.
                            newContract(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_RESET_BADGE":
                        if (intent.hasExtra("KEY_NAME")) {
                            resetBadge(intent.getStringExtra("KEY_NAME"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_RESET_ALIAS":
                        if (intent.hasExtra("KEY_CONTRACT") && intent.hasExtra("KEY_NUMBER")) {
                            // The -1 default is reached only if KEY_NUMBER holds a value that is
                            // not an int, since hasExtra was already checked.
                            resetAliasForContract(intent.getStringExtra("KEY_CONTRACT"), intent.getIntExtra("KEY_NUMBER", -1));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_ALIAS":
                        if (intent.hasExtra("KEY_CONTRACT") && intent.hasExtra("KEY_NUMBER")) {
                            newAliasForContract(intent.getStringExtra("KEY_CONTRACT"), intent.getIntExtra("KEY_NUMBER", -1));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_RANGES":
                        if (intent.hasExtra("KEY_ID")) {
                            getRangesForContract(intent.getStringExtra("KEY_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_RESTORE_REQUEST":
                        if (intent.hasExtra("KEY_DATA")) {
                            // KEY_DATA[0] is the contract id and KEY_DATA[1] the request id, in
                            // the order restoreRequest takes them.
                            restoreRequest(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_CONTRACT_INFO":
                        if (intent.hasExtra("KEY_ID")) {
                            getContractInfo(intent.getStringExtra("KEY_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_CALCULATIONS":
                        if (intent.hasExtra("KEY_ID")) {
                            getCalculations(intent.getStringExtra("KEY_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_REQUESTS":
                        getServiceRequests();
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_KEYS":
                        getContractsKeys();
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_REMOVE_KEYS":
                        if (intent.hasExtra("KEY_LIST_KEYS_ID")) {
                            // The list holds composite key ids as built in getContractsKeys, and
                            // deleteKeys looks each one up in Realm.
                            deleteKeys(intent.getStringArrayListExtra("KEY_LIST_KEYS_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_REQUEST":
                        if (intent.hasExtra("KEY_DATA")) {
                            newRequest(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_REQUEST_FOR_HEADSET_DEVICE":
                        if (intent.hasExtra("KEY_DATA")) {
                            // The third element must be a decimal integer string; parseInt throws
                            // before any request is made if it is not.
                            int deviceId = Integer.parseInt(intent.getStringArrayExtra("KEY_DATA")[2]);
                            newRequestForDevice(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1], deviceId);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_KEY_SHOPS":
                        if (intent.hasExtra("KEY_ID")) {
                            // Read as an int extra, so a value stored under another type yields
                            // the 0 default.
                            getKeyShops(intent.getIntExtra("KEY_ID", 0));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_MESSAGE":
                        if (intent.hasExtra("KEY_TEXT")) {
                            sendMessage(intent.getStringExtra("KEY_TEXT"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_NEW_PHONE":
                        if (intent.hasExtra("KEY_LIST_CONTRACT_ID") && intent.hasExtra("KEY_PHONE")) {
                            // Both the phone and the contract id list must be present; the list
                            // goes to addNewPhone as it is.
                            addNewPhone(intent.getStringExtra("KEY_PHONE"), intent.getStringArrayListExtra("KEY_LIST_CONTRACT_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_ADD_KEY":
                        if (intent.hasExtra("KEY_LIST_CONTRACT_ID") && intent.hasExtra("KEY_CODE")) {
                            addKeyToContracts(intent.getStringExtra("KEY_CODE"), intent.getStringArrayListExtra("KEY_LIST_CONTRACT_ID"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_EDIT_COMMENT":
                        if (intent.hasExtra("KEY_ID") && intent.hasExtra("KEY_TEXT")) {
                            editComment(intent.getStringExtra("KEY_ID"), intent.getStringExtra("KEY_TEXT"));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_SEND_TOKEN":
                        if (intent.hasExtra("KEY_TOKEN")) {
                            String token = intent.getStringExtra("KEY_TOKEN");
                            // KEY_HMS is optional and defaults to 0; it reaches sendToken as its
                            // interval argument.
                            int hms = intent.getIntExtra("KEY_HMS", 0);
                            sendToken(token, hms);
                            // The token is stored in Config even when sendToken returns early in
                            // video-panel mode or the request later fails.
                            Config.setFcmToken(token);
                        }
                    break;
                    case "dev.zero.io_package.Const.Service.ACTION_REMOVE_TOKEN":
                        if (intent.hasExtra("KEY_TOKEN")) {
                            removeToken(intent.getStringExtra("KEY_TOKEN"));
                        }
                        break;
                    case "ru.dordedor.domofon.prodomofon.ACTION_OPEN_DOOR": {
                        if (intent.hasExtra("KEY_CONTRACT") && intent.hasExtra("KEY_ID")) {
                            // Widget path: here KEY_ID carries the app widget id rather than a
                            // contract id, so tryOpenDoor can report back to that widget.
                            long contractId = intent.getLongExtra("KEY_CONTRACT", 0);
                            int appWidgetId = intent.getIntExtra("KEY_ID", -1);
                            tryOpenDoor(contractId, appWidgetId);
                        }
                    }
                    break;
                    case "NOTIFICATION_OPEN_DOOR_ACTION": {
                        // No hasExtra guard here. A missing contract gives 0, a missing device
                        // gives null and a missing panel gives 0, and the request is still sent.
                        long contractId = intent.getLongExtra("KEY_CONTRACT", 0);
                        String device = intent.getStringExtra("KEY_DEVICE");
                        int panel = intent.getIntExtra("KEY_PANEL", 0);
                        openDoor(contractId, device, panel);
                    }
                    break;
                    case "dev.zero.io_package.Const.Service.ACTION_UNLOCK_KEY":
                        if (intent.hasExtra("KEY_DATA")) {
                            // KEY_DATA[0] becomes the number property and KEY_DATA[1] the buttons
                            // property of the unlock body.
                            unlockKey(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_ACTIVATE_SERVICE":
                        if (intent.hasExtra("KEY_DATA")) {
                            // KEY_DATA order is key id, service id, contract id; the deactivate
                            // case below uses the same order.
                            activateService(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1], intent.getStringArrayExtra("KEY_DATA")[2]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_DEACTIVATE_SERVICE":
                        if (intent.hasExtra("KEY_DATA")) {
                            deactivateService(intent.getStringArrayExtra("KEY_DATA")[0], intent.getStringArrayExtra("KEY_DATA")[1], intent.getStringArrayExtra("KEY_DATA")[2]);
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_GET_HEADSET_DEVICES":
                        getHeadsetDevices();
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_CANCEL_REQUEST":
                        if (intent.hasExtra("KEY_ID")) {
                            cancelRequest(intent.getLongExtra("KEY_ID", 0));
                        }
                        break;
                    case "dev.zero.io_package.Const.Service.ACTION_COMPOSE_KEYS":
                        concatKeys();
                        break;
                    case "OPEN_DOOR_NEXT_ACTION":
                        Utils.p("OpenDoorNotification", "REST SERVICE User click ACCEPT");
                        // The slide buttons of the open-door notification are routed here and
                        // passed to the OpenDoorNotification singleton, with this service as the
                        // context.
                        OpenDoorNotification.INSTANCE.nextSlide(this);
                        break;
                    case "OPEN_DOOR_PREVIOUS_ACTION":
                        Utils.p("OpenDoorNotification", "REST SERVICE User click DECLINE");
                        OpenDoorNotification.INSTANCE.previousSlide(this);
                }
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Binding is not supported, so clients reach this service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Utils.e(TAG, "onBind()");
        return null;
    }

    /**
     * Disposing stops delivery to the subscribers of every pending request, so their callbacks are
     * not called after destruction. Delayed Handler posts are not covered by this. The unregister
     * call pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.p(TAG, "onDestroy()");
        disposable.dispose();
        unregisterReceiver(screenOnOffReceiver);
    }

    /**
     * Stops this service only while it is in the foreground. The check and the stop are wrapped so
     * that any exception is logged instead of thrown. openDoor calls this after its delayed
     * door-closed toast.
     */
    private void stopService() {
        Utils.e(TAG, "stopService()");
        try {
            if (isServiceRunningInForeground(this)) {
                stopService(new Intent(this, RestService.class));
            }
        } catch (Exception e) {
            Utils.e("Service manager can't stop service ", e);
        }
    }

    /**
     * Resolves the client once: the shared RestClient instance if one exists, otherwise a new one
     * built with the SIP setting. The result is cached, so a shared instance created later is not
     * picked up by this service.
     */
    public RestClient getRestClient() {
        if (restClient == null) {
            if (RestClient.getInstance() != null) {
                restClient = RestClient.getInstance();
            } else {
                restClient = new RestClient(Utils.isSipEnabled(getContext()));
            }
        }
        return restClient;
    }

    /**
     * Wraps startService so that a failure to create the channel or to enter the foreground is
     * logged and cannot crash onCreate or onStartCommand.
     */
    private void prepareAndStartForeground() {
        Utils.e(TAG, "prepareAndStartForeground()");
        try {
            startService();
        } catch (Exception e) {
            Utils.e(TAG, "Service manager can't start service " + e.getMessage());
        }
    }

    /**
     * Builds and posts the foreground notification. The name refers to this private method, not to
     * Context.startService.
     */
    private void startService() {
        NotificationManager manager;
        // NotificationChannel exists only from API 26, so older devices build the notification
        // without a channel. Creating a channel whose id already exists does not add a second one,
        // so repeating this on every command does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN together with a null sound keeps this persistent notification silent
            // and low priority.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.application_name) + " работает в фоне. Рекомендуется не удалять уведомление.", NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // The content intent is this implicit action wrapped with its parent stack, so opening the
        // notification fires whatever handles that action.
        Intent intent = new Intent("com.example.counter.MainAction");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = PendingIntentCompat
                .getFromStack(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // FOREGROUND_SERVICE_IMMEDIATE asks the system to show the notification right away instead
        // of deferring it, as newer platforms may do for foreground services.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(getString(R.string.application_name))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notific_deskphone)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSound(null)
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                .build();
        Utils.e(TAG, "startForeground ####");
        // The id has to stay the same across calls so that repeated calls update a single
        // notification.
        startForeground(RestService.class.getSimpleName().hashCode(), notification);
    }

    /**
     * Parses a JSON error body into ErrorResponse and toasts its message through the
     * network_error_message format; with a null body it toasts the HTTP code instead. Parse
     * exceptions propagate to the caller, and handleError catches them and falls back to the code
     * toast.
     */
    public void showErrorFromResponse(String errorBody, int code) {
        if (errorBody != null) {
            Gson gson = new Gson();
            ErrorResponse response = gson.fromJson(errorBody, ErrorResponse.class);
            Utils.p(TAG, "ErrorResponse " + response.getMessage());
            Utils.showToastInNewThread(getContext(), Utils.format(getContext(), R.string.network_error_message, response.getMessage()));
        } else {
            Utils.showToastInNewThread(getContext(), Utils.format(getContext(), R.string.network_error_code, code));
        }
    }

    /**
     * Fetches the current user and refreshes local data. The phone and admin flag go to Config and
     * the user to Realm; then each contract is annotated and the contract set is saved. The
     * contract work runs inside the updateUser completion, so contracts are written only after the
     * user is stored. Both alias methods call this again on success to reload changed contracts.
     */
    private void getUserData() {
        Log.e("CATCH_ERROR", "RestClient call getUserData()");
        Disposable disposable1 = getRestClient().getUser()
                .subscribe(
                        user -> {
                            Utils.p(TAG, "getUserData() " + user.getId());
                            Config.setUserPhone(user.getPhone());
                            Config.setIsAdmin(user.isAdmin());
                            RealmHelper.updateUser(getContext(), user, () -> {
                                Utils.p(TAG, "user updated " + user);
                                BusHelper.post(RestServiceEvent.Action.USER_UPDATED);
                                // Contracts are edited before updateContracts so that the stored
                                // copies carry the pay link and the ownership flag.
                                for(Contract contract : user.getContracts()) {
                                    String noCaptchaConfirmHash = contract.getNoCaptchaConfirmHash();
                                    long number = contract.getNumber();
                                    // The pay link is the base pay address followed by the
                                    // contract number, with a hash query only when a confirm hash
                                    // exists. For example, number 42 with hash ab ends in
                                    // 42?hash=ab, and without a hash it ends in 42.
                                    String hash = noCaptchaConfirmHash == null ? "https://pay.example/pay/" + number : "https://pay.example/pay/" + number + "?hash=" + contract.getNoCaptchaConfirmHash();
                                    contract.setLinkToPay(hash);
                                    // A contract counts as owned when its user id equals the
                                    // fetched user's id; getUserId must be non-null here.
                                    contract.setOwnedByUser(contract.getUserId().equals(user.getId()));
                                    Utils.p(TAG, "has camera: " + contract.hasCamera());
                                    // This method only ever sets the camera flag to true, so a
                                    // single contract with a camera is enough to turn it on.
                                    if(contract.hasCamera()) {
                                        Config.hasCamera(true);
                                    }
                                }
                                RealmHelper.updateContracts(getContext(), user.getContracts(), () -> {
                                    BusHelper.post(RestServiceEvent.Action.DATA_LOADED);
                                    Utils.p(TAG, "getUserData() success ");
                                });
                                // Starts right after updateContracts is started, without waiting
                                // for its completion callback.
                                RealmHelper.modifyKeys(getContext(), false);
                            });

                        },
                        e -> handleError("can not get user data", e)
                );
        disposable.add(disposable1);
    }

    /**
     * Creates a contract from pass and flat and posts CONTRACT_CREATED. The local contract list is
     * not reloaded here.
     */
    private void newContract(String pass, String flat) {
        Utils.p(TAG, "newContract() pass->" + pass + "; flat->");
        Disposable disposable1 = getRestClient().newContract(pass, flat)
                .subscribe(
                        message -> BusHelper.post(RestServiceEvent.Action.CONTRACT_CREATED),
                        e -> handleError("can not create new contract", e)
                );
        disposable.add(disposable1);
    }

    /**
     * The server answers with a badge array, which is written to the user's stored badges. Success
     * is only logged and no event is posted.
     */
    public void resetBadge(String badge) {
        Disposable disposable1 = getRestClient().resetBadge(badge)
                .subscribe(
                        array -> RealmHelper.updateUserBadges(getContext(), array, () -> Utils.p(TAG, "success reset badge " + badge)),
                        e -> handleError("can not reset badge " + badge, e)
                );
        disposable.add(disposable1);
    }

    /**
     * Calls the same endpoint as newAliasForContract; the two differ only in the success event
     * (ALIAS_WAS_RESET here) and the log text. Both reload user data on success so the changed
     * contract reaches Realm. Both post ERROR_NEW_ALIAS before handleError on failure.
     */
    public void resetAliasForContract(String id, int newAliasId) {
        Utils.p(TAG, "newAliasForContract " + id);
        Disposable disposable1 = getRestClient().newAliasForContract(id, newAliasId)
                .subscribe(
                        contract -> {
                            Utils.p(TAG, "success reset Alias For Contract " + id);
                            Utils.p(TAG, " Contract " + contract.toString());
                            BusHelper.post(RestServiceEvent.Action.ALIAS_WAS_RESET);
                            getUserData();
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_NEW_ALIAS);
                            handleError("can  not reset alias for " + id, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Posts NEW_ALIAS_SAVED on success, then getUserData reloads the contracts.
     */
    public void newAliasForContract(String id, int newAliasId) {
        Utils.p(TAG, "newAliasForContract " + id);
        Disposable disposable1 = getRestClient().newAliasForContract(id, newAliasId)
                .subscribe(
                        contract -> {
                            Utils.p(TAG, "success update new Alias For Contract " + id);
                            Utils.p(TAG, " Contract " + contract.toString());
                            BusHelper.post(RestServiceEvent.Action.NEW_ALIAS_SAVED);
                            getUserData();
                },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_NEW_ALIAS);
                            handleError("can not create alias for " + id, e);

                        }
                );
        disposable.add(disposable1);

    }

    /**
     * The ranges are tagged with the contract id before saving, so they are stored against that
     * contract. Failures are only logged: no event is posted and handleError is not called, so
     * listeners waiting for RAGNES_UPDATED receive nothing.
     */
    public void getRangesForContract(String id) {
        Disposable disposable1 = getRestClient().getRangesForContract(id)
                .subscribe(ranges -> {
                    ranges.setId(id);
                    RealmHelper.updateAptRanges(getContext(), ranges, () -> {
                        Utils.p(TAG, "success update ranges for " + id);
                        BusHelper.post(RestServiceEvent.Action.RAGNES_UPDATED);
                    });
            }, e -> Utils.err(TAG, e.getMessage(), e));
        disposable.add(disposable1);

    }

    /**
     * Needs a stored user, because the user id is read from Realm before the call. The response
     * list is flattened into single requests, and each gets the readable address of its local
     * contract when that contract exists and is valid. They are then gathered back with toList. An
     * empty response still produces an empty list, which is saved and announced with DATA_LOADED.
     */
    public void getServiceRequests() {
        Disposable disposable1 = getRestClient().getServiceRequestsByUserId(RealmHelper.getUserData(getContext()).getId())
                .flatMap(Observable::fromIterable)
                .flatMap(serviceRequest -> {
                    Contract contract = RealmHelper.getContractById(getContext(), serviceRequest.getContract());
                    if (contract != null && contract.isValid()) {
                        serviceRequest.setAddress(contract.getReadableAddress());
                    }
                    return Observable.just(serviceRequest);
                })
                .toList()
                .subscribe(
                        serviceRequests -> {
                            Utils.p(TAG, "accept serviceRequests count " + serviceRequests.size());
                            RealmHelper.updateServiceRequest(getContext(), serviceRequests, () -> BusHelper.post(RestServiceEvent.Action.DATA_LOADED));
                        },
                        e -> handleError("can not get service requests", e)
                );
        disposable.add(disposable1);
    }

    /**
     * Stores only the calculations list from the response. On failure it posts ERROR and then
     * calls handleError, which posts ERROR again for HTTP codes other than 401 and 426.
     */
    public void getCalculations(String id) {
        Disposable disposable1 = getRestClient().getCalculations(id)
                .subscribe(
                        calculationsObject -> RealmHelper.updateCalculations(getContext(), calculationsObject.getCalculations(), () -> {
                            BusHelper.post(RestServiceEvent.Action.DATA_LOADED);
                        }),
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not get contract info for contact " + id, e);
                        }
                );
        disposable.add(disposable1);
    }

    //Загрузка ключей
    @SuppressLint("NewApi")
    public void getContractsKeys() {
        // Each response element pairs a contract id with its keys. Every key gets that contract id
        // and a composite id made of the contract id followed by the key id; contract 7 and key 15
        // give 715. deleteKeys uses this composite id for its Realm lookups. Keys are sorted by
        // the text of their touch time, so the order follows string comparison, and all groups are
        // saved together.
        Utils.p("DEBUG_KEY_DELETING", "call getContractsKeys()");
        Disposable disposable1 = getRestClient().getContractsKeys()
                .flatMap(Observable::fromIterable)
                .map(keys -> {
                    for (Key key : keys.getKeys()) {
                        key.setContractId(keys.getId());
                        key.setCompositeID(keys.getId().concat(key.getId()));
                        Utils.p(TAG, "Key updated " + key);
                    }
                    // getTouchTime must be non-null for every key, or the comparator throws.
                    Collections.sort(keys.getKeys(), (o1, o2) -> o1.getTouchTime().toString().compareTo(o2.getTouchTime().toString()));
                    return keys;
                })
                .toList()
                .subscribe(keys -> RealmHelper.updateContractsKeys(getContext(), keys, () -> BusHelper.post(RestServiceEvent.Action.DATA_LOADED)),
                        (Throwable e) -> handleError("can not get contracts keys", e)
                );
        disposable.add(disposable1);

    }

    //Добавление новых ключей
    public void addKeyToContracts(String code, List<String> contracts) {
        // The call can succeed at the HTTP level while still reporting per-key errors in the body.
        // A non-empty error list is joined with each item followed by a space, so a and b give "a
        // b ". That text is shown in a toast and ERROR is posted. A null or empty list counts as
        // success and posts KEY_SAVED.
        Disposable disposable1 = getRestClient().addKeyToContracts(code, contracts)
                .subscribe(addedKeys -> {
                    if(addedKeys.getErrors() != null && addedKeys.getErrors().size() > 0){
                        String errorsDescription = "";
                        for(String s : addedKeys.getErrors()){
                            errorsDescription = errorsDescription.concat(s).concat(" ");
                        }
                        BusHelper.post(RestServiceEvent.Action.ERROR);
                        Utils.showToast(getContext(), errorsDescription);
                    }else {
                        Utils.p(TAG, "Keys added successfully ");
                        BusHelper.post(RestServiceEvent.Action.KEY_SAVED);
                    }

                        },
                        e -> handleError("can not add key " + code + " to contract", e)
                );
        disposable.add(disposable1);
    }

    //Удаление ключей
    public void deleteKeys(ArrayList<String> keys) {
        // Zipping with a 500 ms interval limited to the list size releases one composite id every
        // half second, so three ids go out at about 0.5, 1 and 1.5 s. Each id is resolved to a
        // stored key and then deleted on the server by contract id and key id. Local rows are
        // removed only after toList has collected every response, and any failure skips local
        // deletion and posts ERROR_DELETING_KEY. An empty list completes at once and still calls
        // RealmHelper.deleteKeys, with no ids.
        Disposable disposable1 = Observable.zip(
                Observable.interval(500, TimeUnit.MILLISECONDS).take(keys.size()),
                Observable.fromIterable(keys),
                (aLong, key) -> key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> RealmHelper.getKeysByCompositeID(getContext(), s))
                .flatMap(k -> {
                    Utils.p(TAG, "Key founded " + k);
                    return getRestClient().deleteKey(k.getContractId(), k.getId());
                })
                .toList()
                .subscribe(
                        responseBodies -> {
                            Utils.p(TAG, responseBodies.size() + " keys are deleted");
                            RealmHelper.deleteKeys(getContext(), keys, () -> BusHelper.post(RestServiceEvent.Action.KEY_DELETED));
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_DELETING_KEY);
                            handleError("can not delete keys", e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * The requested id is set on the response before storing, so the stored info is keyed by that
     * contract. Failure posts ERROR and then calls handleError.
     */
    public void getContractInfo(String id) {
        Disposable disposable1 = getRestClient().getContractInfo(id)
            .subscribe(
                    contractInfo -> {
                        contractInfo.setId(id);
                        RealmHelper.updateContractsInfo(getContext(), contractInfo, () -> {
                            BusHelper.post(RestServiceEvent.Action.DATA_LOADED);
                        });},
                    e -> {
                        BusHelper.post(RestServiceEvent.Action.ERROR);
                        handleError("can not get contract info for contact " + id, e);
                    }
            );
        disposable.add(disposable1);
    }

    /**
     * Restores one request and adds the readable address of its local contract when one is
     * available, as getServiceRequests does. It then saves the request through the single-object
     * updateServiceRequest and posts REQUEST_RESTORED.
     */
    public void restoreRequest(String id, String requestId) {
        Disposable disposable1 = getRestClient().restoreRequest(id, requestId)
                .subscribe(
                        request -> {
                            Contract contract = RealmHelper.getContractById(getContext(), request.getContract());
                            if (contract != null && contract.isValid()) {
                                request.setAddress(contract.getReadableAddress());
                            }
                            RealmHelper.updateServiceRequest(getContext(), request, () -> {
                                BusHelper.post(RestServiceEvent.Action.REQUEST_RESTORED);
                            });},
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not restore request", e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Only posts REQUEST_CREATED; the request list is not reloaded here, so fresh data needs a
     * separate ACTION_GET_REQUESTS.
     */
    public void newRequest(String id, String description) {
        Disposable disposable1 = getRestClient().newRequest(id, description)
                .subscribe(
                        body -> BusHelper.post(RestServiceEvent.Action.REQUEST_CREATED),
                        e -> handleError("can not create service requests for contract " + id, e)
                );
        disposable.add(disposable1);
    }

    /**
     * The constant 2 is passed through as the third request argument. On success it reloads
     * headset devices and then posts REQUEST_CREATED.
     */
    public void newRequestForDevice(String id, String description, int deviceId) {
        Utils.p(TAG, "newRequestForDevice contractId -> " + id + " comment -> " + description + " deviceId -> " + deviceId);
        Disposable disposable1 = getRestClient().newRequestForDevice(id, description, 2, deviceId)
                .subscribe(
                        body -> {
                            getHeadsetDevices();
                            BusHelper.post(RestServiceEvent.Action.REQUEST_CREATED);
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not create service requests for contract " + id, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Saves the key shops for the given id and posts DATA_LOADED; failure posts ERROR and then
     * calls handleError.
     */
    public void getKeyShops(int id) {
        Disposable disposable1 = getRestClient().getKeyShops(id)
                .subscribe(
                        keysShops -> RealmHelper.updateKeyShops(getContext(), keysShops, () -> BusHelper.post(RestServiceEvent.Action.DATA_LOADED)),
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not get keys shops for houseId " + id, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * The call yields the raw response, so HTTP error statuses arrive in the success callback.
     * Only 201 and 204 count as success. Any other code posts ERROR_CONCAT_KEYS and toasts the
     * error body, or the code when there is no body. The error callback handles failures that
     * produce no response.
     */
    public void concatKeys() {
        Disposable disposable1 = getRestClient().concatKeys()
                .subscribe(
                        body -> {
                            if(body.code() == 204 || body.code() == 201){
                                BusHelper.post(RestServiceEvent.Action.CONCAT_KEYS_SUCCESS);
                            }else {
                                BusHelper.post(RestServiceEvent.Action.ERROR_CONCAT_KEYS);
                                showErrorFromResponse(body.errorBody() != null ? body.errorBody().string() : null, body.code());
                            }

                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_CONCAT_KEYS);
                            handleError("can not concat keys ", e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * The server list is written through updateWithDeleting and DATA_LOADED is posted. This also
     * runs again after newRequestForDevice and cancelRequest succeed.
     */
    public void getHeadsetDevices() {
        Disposable disposable1 = getRestClient().getHeadsetDevices()
                .subscribe(
                        headsetDevices -> RealmHelper.updateWithDeleting(getContext(), headsetDevices, () -> BusHelper.post(RestServiceEvent.Action.DATA_LOADED)),
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not get headset devices ", e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Cancels the request by its numeric id, then reloads headset devices and posts
     * REQUEST_CANCELLED.
     */
    public void cancelRequest(long id) {
        Disposable disposable1 = getRestClient().cancelRequest(id)
                .subscribe(
                        body -> {
                            getHeadsetDevices();
                            BusHelper.post(RestServiceEvent.Action.REQUEST_CANCELLED);
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not cancel request " + id, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Skipped entirely in video-panel mode. Only a 201 or 204 records the update time in Config.
     * Other status codes are ignored and errors are only logged, so no event or toast reaches the
     * UI.
     */
    private void sendToken(String token, int interval) {
        if(Config.isVideoPanel()){
            return;
        }
        Utils.p(TAG, " send Token " + token);
        Disposable disposable1 = getRestClient().subscribeOnPush(token, interval)
                .subscribe(
                        response -> {
                            if (response.code() == 201 || response.code() == 204) {
                                Utils.p(TAG, "Success send Token " + response);
                                Config.setLastUpdateFcmToken(System.currentTimeMillis());
                            }
                        },
                        e -> Utils.err(TAG, "sendToken error", e)
                );
        disposable.add(disposable1);
    }

    /**
     * Skipped in video-panel mode or for an empty token, and the token must be non-null. On 201 or
     * 204 the stored token is cleared and the update time recorded; any other outcome changes
     * nothing.
     */
    private void removeToken(String token) {
        if(Config.isVideoPanel()){
            return;
        }
        if(token.isEmpty()) {
            return;
        }
        Utils.p(TAG, " remove token " + token);
        Disposable disposable1 = getRestClient().unsubscribeOnPush(token)
                .subscribe(
                        response -> {
                            if (response.code() == 201 || response.code() == 204) {
                                Utils.p(TAG, "Success remove Token " + response);
                            Config.setLastUpdateFcmToken(System.currentTimeMillis());
                                Config.setFcmToken("");

                            }
                        },
                        e -> Utils.err(TAG, "sendToken error", e)
                );
        disposable.add(disposable1);
    }

    /**
     * Uses the same endpoint as deactivateService, with mode include. The first returned service
     * whose id equals serviceId is named in a toast, with no toast if none matches. The whole
     * returned list is then stored and SERVICE_ACTIVATED posted.
     */
    public void activateService(String keyId, String serviceId, String contractId) {
        Disposable disposable1 = getRestClient().activateService(keyId, serviceId, contractId, "include")
                .subscribe(
                        services -> {
                            for (RegularServices regularServices : services) {
                                if (regularServices.getId().equals(serviceId)) {
                                    Utils.showToast(getContext(), Utils.format(getContext(), R.string.service_activated_s, regularServices.getName()));
                                    break;
                                }
                            }
                            RealmHelper.updateObjects(getContext(), services, () -> BusHelper.post(RestServiceEvent.Action.SERVICE_ACTIVATED));

                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not activate service " + serviceId, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Same flow as activateService, but with mode exclude and the deactivated toast and event.
     */
    public void deactivateService(String keyId, String serviceId, String contractId) {
        Disposable disposable1 = getRestClient().activateService(keyId, serviceId, contractId, "exclude")
                .subscribe(
                        services -> {
                            for (RegularServices regularServices : services) {
                                if (regularServices.getId().equals(serviceId)) {
                                    Utils.showToast(getContext(), Utils.format(getContext(), R.string.service_deactivated_s, regularServices.getName()));
                                    break;
                                }
                            }
                            RealmHelper.updateObjects(getContext(), services, () -> BusHelper.post(RestServiceEvent.Action.SERVICE_DEACTIVATED));
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR);
                            handleError("can not deactivate service " + serviceId, e);
                        }
                );
        disposable.add(disposable1);
    }

   /**
    * The returned key is not stored locally. Success posts only COMMENT_EDITED; failure posts
    * ERROR_EDIT_COMMENT and then calls handleError.
    */
   public void editComment( String keyId, String comment) {
        Disposable disposable1 = getRestClient().editComment(keyId, comment)
                .subscribe(
                        key -> {
                            BusHelper.post(RestServiceEvent.Action.COMMENT_EDITED);
                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_EDIT_COMMENT);
                            handleError("can not edit comment for key " + keyId, e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Stamps the message with the current time as a date string and sends it with the fixed values
     * import and android. The echoed message is wrapped in a one-item list so the list-based
     * updateMessages can store it before MESSAGE_SENT is posted.
     */
    private void sendMessage(String text) {
        long time = System.currentTimeMillis();
        String date = Utils.millisToDateString(time);
        Disposable disposable1 = getRestClient().postNewMessage(new NewMessage(text, "import", "android", date))
                .subscribe(
                        message -> {
                            ArrayList<SupportMessage> messageArrayList = new ArrayList<>();
                            messageArrayList.add(message);
                            RealmHelper.updateMessages(getContext(), messageArrayList, () -> BusHelper.post(RestServiceEvent.Action.MESSAGE_SENT));

                        },
                        e -> {
                            BusHelper.post(RestServiceEvent.Action.ERROR_SENDING_MESSAGE);
                            handleError("can not send message", e);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Links the phone to the listed contracts and posts PHONE_SAVED; nothing is stored locally.
     */
    private void addNewPhone(String phone, ArrayList<String> contracts) {
        Disposable disposable1 = getRestClient().addNewPhone(phone, contracts)
                .subscribe(
                        body -> {
                            Utils.p(TAG, "Phone added successfully ");
                            BusHelper.post(RestServiceEvent.Action.PHONE_SAVED);
                        },
                        e -> handleError("can not add phone " + phone, e)
                );
        disposable.add(disposable1);
    }

    /**
     * Widget flow. Shows a connecting toast, then reports to DomofonWidgetProvider through
     * broadcasts that carry the widget id and contract. A success response broadcasts the opened
     * action and, after 3000 ms, the closed action. A non-success type or an error broadcasts the
     * closed action at once, so each outcome ends with a closed broadcast.
     */
    private void tryOpenDoor(long contractNumber, int appWidgetId) {
        Utils.p(TAG, "tryOpenDoor contractNumber=" + contractNumber + " from appWidgetId=" + appWidgetId);

        Utils.showToast(getContext(), R.string.connecting_with_door);

        Intent intentSend = new Intent(this, DomofonWidgetProvider.class);
        intentSend.putExtra("KEY_ID", appWidgetId);
        intentSend.putExtra("KEY_CONTRACT", contractNumber);

        Disposable disposable1 = getRestClient().openDoor(contractNumber)
                .subscribe(
                        openDoorResponse -> {
                            // Matched against the exact text "success"; getType must be non-null.
                            if(openDoorResponse.getType().equals("success")) {
                                intentSend.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_OPENED");
                                sendBroadcast(intentSend);
                                Utils.showToast(getContext(), R.string.door_opeden_go_in);
                                // A Handler built without arguments binds to the looper of the
                                // thread running this callback. The delayed close step is not part
                                // of the disposable, so it still runs if the service is destroyed
                                // first.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    // One intent object is reused, and its action is overwritten
                                    // just before the delayed broadcast.
                                    intentSend.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                                    sendBroadcast(intentSend);

                                    Utils.showToast(getContext(), R.string.door_closed);

                                }, 3000);

                            } else {
                                intentSend.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                                sendBroadcast(intentSend);
                              Utils.showToast(getContext(), Utils.format(getContext(), R.string.open_door_error_message, openDoorResponse.getMessage()));

                            }
                        },
                        e -> {
                            Utils.showToast(getContext(), R.string.open_door_error);
                            handleError("can not open door for contact " + contractNumber, e);
                            intentSend.setAction("ru.dordedor.domofon.prodomofon.ACTION_DOOR_CLOSED");
                            sendBroadcast(intentSend);
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Notification flow, addressed by contract, intercom serial and panel channel, with the
     * channel sent as text. Success shows a toast, then after 3000 ms shows door closed and stops
     * this service. On failure only an HttpException is reported: the message field of its error
     * body is appended to open_door_error_2. An unreadable body or a missing field falls back to
     * the generic open-door toast. Other errors show nothing and do not go through handleError.
     */
    private void openDoor(Long contract, String intercomSerial, int channel) {
        Disposable disposable1 = getRestClient().openDoor(contract.longValue(), intercomSerial, String.valueOf(channel))
                .subscribe(
                        openDoorResponse -> {
                            if(openDoorResponse.getType().equals("success")) {
                                Utils.showToast(getContext(), R.string.door_opeden_go_in);
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    Utils.showToast(getContext(), R.string.door_closed);
                                    stopService();

                                }, 3000);

                            } else {
                                Utils.showToast(getContext(), Utils.format(getContext(), R.string.open_door_error_message, openDoorResponse.getMessage()));
                            }
                        },
                        e -> {
                            if (e instanceof HttpException) {
                                try {
                                    ResponseBody body = ((HttpException) e).response().errorBody();
                                    JSONObject jsonObject = new JSONObject(body.string());
                                    Utils.p(TAG, "JHDFDHKF HFJK JKHF: " + jsonObject.get("message"));
                                    String errorMessage = getString(R.string.open_door_error_2) + " " + jsonObject.get("message");
                                    Utils.showToast(getContext(), errorMessage);
                                } catch (Exception ex) {
                                    Utils.err(TAG, "open door error body not readable", ex);
                                    Utils.showToast(getContext(), R.string.open_door_error);
                                }

                            }
                        }
                );
        disposable.add(disposable1);
    }

    /**
     * Builds the JSON body by hand with number and buttons properties. The response array is only
     * logged before KEY_UNLOCKED is posted.
     */
    private void unlockKey(String id, String action) {
        JsonObject request = new JsonObject();
        request.addProperty("number", id);
        request.addProperty("buttons", action);
        Disposable disposable1 = getRestClient().unlockKey(request)
                .subscribe(
                        array -> {
                            Utils.p(TAG, "response: " + array.toString());
                            BusHelper.post(RestServiceEvent.Action.KEY_UNLOCKED);
                        },
                        e -> handleError("can't unblock keys", e)
                );
        disposable.add(disposable1);
    }

    /**
     * Shared failure path. HTTP 401 clears the video-panel and login flags, shows a toast and
     * posts NEED_AUTH; 426 posts only UPDATE_REQUIRED. Other HTTP codes toast the parsed error
     * body, or the code if reading or parsing fails, and then post ERROR. Timeouts, connection and
     * unknown-host errors, and any other throwable, post both the RestServiceEvent and the
     * AuthEvent ERROR and show a toast.
     */
    private void handleError(String message, Throwable throwable) {
        Utils.err(TAG, "SOME ERROR: " + throwable.getMessage(), throwable);
        Log.e("CATCH_ERROR", "try to handle HTTP error");
        if(throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            switch (httpException.code()) {
                case 401:
                    // Neither 401 nor 426 posts ERROR, so listeners see NEED_AUTH or
                    // UPDATE_REQUIRED in its place.
                    Config.isVideoPanel(false);
                    Config.setLoggedIn(false);
                    Utils.showToastInNewThread(getContext(), R.string.error_need_auth);
                    BusHelper.post(RestServiceEvent.Action.NEED_AUTH);
                    break;
                case 426: {
                    BusHelper.post(RestServiceEvent.Action.UPDATE_REQUIRED);
                    break;
                }
                default:
                    try {
                        showErrorFromResponse(httpException.response().errorBody().string(), httpException.code());
                    } catch (Exception e) {
                        Utils.showToastInNewThread(getContext(),
                                Utils.format(getContext(), R.string.network_error_code, httpException.code()));
                        e.printStackTrace();
                    }
                    BusHelper.post(RestServiceEvent.Action.ERROR);
                    break;
            }
        } else if(throwable instanceof SocketTimeoutException){
            BusHelper.post(RestServiceEvent.Action.ERROR);
            BusHelper.post(AuthEvent.Action.ERROR);
            Utils.showToastInNewThread(getContext(), R.string.server_timeout);
        } else if(throwable instanceof ConnectException || throwable instanceof UnknownHostException){
            BusHelper.post(RestServiceEvent.Action.ERROR);
            BusHelper.post(AuthEvent.Action.ERROR);
            Utils.showToast(getContext(), R.string.no_internet_connection);
        } else {
            Utils.showToastInNewThread(getContext(), R.string.unhandled_error);
            BusHelper.post(AuthEvent.Action.ERROR);
            BusHelper.post(RestServiceEvent.Action.ERROR);
        }
    }

    /**
     * The service itself serves as the Context for Realm, toasts and resources.
     */
    private Context getContext() {
        return this;
    }
}
