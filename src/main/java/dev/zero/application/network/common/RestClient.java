/*
 * Builds one Retrofit client over OkHttp and exposes each backend call as an RxJava Observable or
 * Completable. The constructor runs createApi, which adds a TokenInterceptor and a Chucker
 * inspector to the HTTP client. It keeps that interceptor so updateAccessToken can change the
 * token later, and it registers the instance as the shared one. Most public methods forward to
 * RestApi and pass the result through makeAsynk, so the request runs on the io scheduler and
 * subscribers get results on the Android main thread. Nothing is sent until a caller subscribes.
 */
package dev.zero.application.network.common;

import android.util.Log;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zero.application.Config;
import dev.zero.application.MyApp;
import dev.zero.application.Utils;
import dev.zero.application.network.NullOnEmptyConverterFactory;
import dev.zero.application.network.models.AppBadges;
import dev.zero.application.network.models.AptRanges;
import dev.zero.application.network.models.CalculationsObject;
import dev.zero.application.network.models.CallHistory;
import dev.zero.application.network.models.DateRange;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractInfo;
import dev.zero.application.network.models.ContractsKeys;
import dev.zero.application.network.models.EntranceInfo;
import dev.zero.application.network.models.HeadsetConfig;
import dev.zero.application.network.models.HeadsetDevice;
import dev.zero.application.network.models.Key;
import dev.zero.application.network.models.KeyShop;
import dev.zero.application.network.models.NewMessage;
import dev.zero.application.network.models.OpenDoorResponse;
import dev.zero.application.network.models.Phone;
import dev.zero.application.network.models.PhonesResponse;
import dev.zero.application.network.models.RegularServices;
import dev.zero.application.network.models.ServiceRequest;
import dev.zero.application.network.models.SipConfiguration;
import dev.zero.application.network.models.SipSettings;
import dev.zero.application.network.models.SupportMessage;
import dev.zero.application.network.models.SupportMessageResponse;
import dev.zero.application.network.models.TokenResponse;
import dev.zero.application.network.models.User;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Works as remote api client.
 */
public class RestClient {

    /**
     * Retrofit proxy for RestApi, created once per instance in the constructor.
     */
    private final RestApi restApi;
    /**
     * Assigned inside createApi while it is being registered with OkHttp, so it is non-null once
     * the constructor returns; updateAccessToken depends on that.
     */
    private TokenInterceptor tokenInterceptor;
    /**
     * Shared instance; every constructor call overwrites it, so getInstance returns the most
     * recently built RestClient.
     */
    private static RestClient _instance;

    /**
     * irl is only passed on to TokenInterceptor. Building a client directly always replaces the
     * shared instance, even one that getInstance(boolean) created earlier.
     */
    public RestClient(boolean irl) {
        this.restApi = createApi(irl);
        _instance = this;
    }

    /**
     * Creates nothing and takes no lock: returns null until some RestClient has been constructed.
     */
    public static RestClient getInstance() {
        return _instance;
    }

    /**
     * Lazily creates the shared instance under the class lock; once one exists, irl is ignored.
     * Example: getInstance(true) followed by getInstance(false) returns the client built with true
     * both times.
     */
    public static synchronized RestClient getInstance(boolean irl) {
        if (_instance == null)
            _instance = new RestClient(irl);

        return _instance;
    }

    /**
     * Hands the token to the interceptor already installed in the HTTP client; no new client or
     * Retrofit instance is built.
     */
    public void updateAccessToken(String accessToken) {
        Utils.p("access token updated");
        tokenInterceptor.setAccessToken(accessToken);
    }

    private RestApi createApi(boolean irl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // All three timeouts are 120 seconds, so a stalled connect, read or write can take two
        // minutes before the observable errors.
        httpClient.readTimeout(120, TimeUnit.SECONDS);
        httpClient.connectTimeout(120, TimeUnit.SECONDS);
        httpClient.writeTimeout(120, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added, so the token interceptor sees
        // each request before Chucker, and Chucker records the request as the token interceptor
        // left it.
        httpClient.addInterceptor(tokenInterceptor = new TokenInterceptor(irl));
        httpClient.addInterceptor(new ChuckerInterceptor.Builder(MyApp.getInstance()).build());

        // Retrofit asks converter factories in the order they were registered, so
        // NullOnEmptyConverterFactory gets the first chance at every response type and Gson
        // converts whatever it declines. The call adapter subscribes calls on Schedulers.io() by
        // default.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.getApiBaseUrl())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())
                .build();

        return retrofit.create(RestApi.class);
    }

    /**
     * Subscribes on io and delivers every item, error and completion on the Android main thread,
     * so subscribers may update views directly.
     */
    private <T> Observable<T> makeAsynk(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading as the Observable overload, for calls whose response body is not needed.
     */
    private Completable makeAsynk(Completable completable) {
        return completable
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As a Completable, the response body is discarded and only success or an error reaches the
     * subscriber.
     */
    public Completable authRequest(String phone) {
        return makeAsynk(restApi.authRequest(phone));
    }

    public Observable<List<CallHistory>> getCallsHistory() {
        return makeAsynk(restApi.getCallsHistory());
    }

    public Observable<TokenResponse> authConfirm(String phone, String code, Boolean waitCall) {
        return makeAsynk(restApi.confirmAuthWithCall(phone, code, waitCall));
    }

    public Completable authRequestWithCall(String phone, Boolean fast) {
        return makeAsynk(restApi.authRequestWithCall(phone, fast));
    }

    public Observable<ResponseBody> newContract(String contractNumber, String userId) {
        return makeAsynk(restApi.newContract(contractNumber, userId));
    }

    /**
     * Logs at error level under the tag CATCH_ERROR each time it is called, before any request is
     * made.
     */
    public Observable<User> getUser() {
        Log.e("CATCH_ERROR", "global call getUser");
        return makeAsynk(restApi.getUser());
    }

    public Observable<List<ServiceRequest>> getServiceRequestsByUserId(String userId) {
        return makeAsynk(restApi.getServiceRequestsByUserId(userId));
    }

    public Observable<ResponseBody> newRequest(String type, String uuidCon) {
        return makeAsynk(restApi.newRequest(type, uuidCon));
    }

    public Observable<PhonesResponse> getPhones() {
        return makeAsynk(restApi.getPhones());
    }

    public Observable<ResponseBody> addNewPhone(String phone, List<String> contracts) {
        return makeAsynk(restApi.addNewPhone(phone, contracts));
    }

    public Observable<ResponseBody> removePhone(String phone, String userId) {
        return makeAsynk(restApi.removePhone(phone, userId));
    }

    /**
     * Wrapped in Response, so a non-2xx status arrives as a normal item carrying its code rather
     * than as an HttpException error.
     */
    public Observable<Response<Void>> saveSipSettings(SipSettings settings) {
        return makeAsynk(restApi.saveSipSettings(settings));
    }

    public Observable<Contract> editContract(String id, JsonObject nobj) {
        return makeAsynk(restApi.editContract(id, nobj));
    }

    /**
     * Sends the fixed string "widget" with the door id; the three-argument overload and openGates
     * pass the same value, while openDoorFromBle passes "ble".
     */
    public Observable<OpenDoorResponse> openDoor(long domofonId) {
        return makeAsynk(restApi.openDoor(domofonId, "widget"));
    }

    public Observable<OpenDoorResponse> openDoor(long userId, String hash, String timeHash) {
        return makeAsynk(restApi.openDoor("widget", userId, hash, timeHash));
    }

    public Observable<OpenDoorResponse> openGates(long gateId, String mode) {
        return makeAsynk(restApi.openGates(gateId, mode, "widget"));
    }

    public Observable<OpenDoorResponse> openDoorFromBle(String forpostId, boolean check) {
        return makeAsynk(restApi.openDoorByEntrance(forpostId, "ble", check));
    }

    public Observable<List<ContractsKeys>> getContractsKeys() {
        return makeAsynk(restApi.getContractsKeys());
    }

    public Observable<Key> addKeyToContracts(String keyId, List<String> contracts) {
        return makeAsynk(restApi.addKeyToContracts(keyId, contracts));
    }

    public Observable<Key> deleteKey(String id, String contract) {
        return makeAsynk(restApi.deleteKey(id, contract));
    }

    public Observable<ContractInfo> getContractInfo(String id) {
        return makeAsynk(restApi.getContractInfo(id));
    }

    public Observable<CalculationsObject> getCalculations(String cn) {
        return makeAsynk(restApi.getCalculations(cn));
    }

    public Observable<ServiceRequest> restoreRequest(String id, String cn) {
        return makeAsynk(restApi.restoreRequest(id, cn));
    }

    public Observable<SupportMessageResponse> getSupportMessages(int page, int size) {
        return makeAsynk(restApi.getSupportMessages(page, size));
    }

    public Observable<User> setPassLength(String id, int len) {
        return makeAsynk(restApi.setPassLength(id, len));
    }

    public Observable<SupportMessage> postNewMessage(NewMessage newMessage) {
        return makeAsynk(restApi.postNewMessage(newMessage));
    }

    /**
     * Builds the JSON body by hand; for example, token "abc" and hms 1 give
     * {"token":"abc","hms":1}. Because the result is a Response, HTTP errors arrive as items whose
     * code must be checked.
     */
    public Observable<Response<Integer>> subscribeOnPush(String token, int hms) {
        JsonObject obj = new JsonObject();
        obj.addProperty("token", token);
        obj.addProperty("hms", hms);
        return makeAsynk(restApi.subscribeOnPush(obj));
    }

    /**
     * The body holds only the token, for example {"token":"abc"}.
     */
    public Observable<Response<Integer>> unsubscribeOnPush(String token) {
        JsonObject obj = new JsonObject();
        obj.addProperty("token", token);
        return makeAsynk(restApi.unsubscribeOnPush(obj));
    }


    /**
     * The login is sent under the key "email"; for example, login "user" gives {"email":"user"}.
     */
    public Observable<JsonObject> yaDiskRegister(String login) {
        JsonObject obj = new JsonObject();
        obj.addProperty("email", login);
        return makeAsynk(restApi.yaDiskRegister(obj));
    }

    public Observable<AppBadges> resetBadge(String id) {
        return makeAsynk(restApi.resetBadge(id));
    }

    public Observable<AptRanges> getRangesForContract(String id) {
        return makeAsynk(restApi.getRangesForContract(id));
    }

    public Observable<Contract> newAliasForContract(String id, int alias) {
        return makeAsynk(restApi.newAliasForContract(id, alias));
    }

    public Observable<Key> editComment(String keyId, String comment) {
        return makeAsynk(restApi.editComment(keyId, comment));
    }

    /**
     * Unlike the other calls, this skips makeAsynk: the call adapter still subscribes on io, but
     * results arrive on that background thread, so subscribers must add observeOn before touching
     * views.
     */
    public Observable<JsonArray> uploadFile2(MultipartBody.Part body) {
        return restApi.uploadFile(body);
    }

    public Observable<List<KeyShop>> getKeyShops(int page) {
        return makeAsynk(restApi.getKeyShops(page));
    }

    public Observable<Response<Integer>> concatKeys() {
        return makeAsynk(restApi.concatKeys());
    }

    public Observable<List<HeadsetDevice>> getHeadsetDevices() {
        return makeAsynk(restApi.getHeadsetDevices());
    }

    public Observable<ResponseBody> newRequestForDevice(String binArea, String tc_name, int tc_id, int count) {
        return makeAsynk(restApi.newRequestForDevice(binArea, tc_name, tc_id, count));
    }

    public Observable<ServiceRequest> cancelRequest(long id) {
        return makeAsynk(restApi.cancelRequest(id));
    }

    public Observable<List<RegularServices>> activateService(String id, String tc, String arg_date_start, String arg_date_end) {
        return makeAsynk(restApi.activateService(id, tc, arg_date_start, arg_date_end));
    }

    public Observable<EntranceInfo> getEntranceInfo(String entr) {
        return makeAsynk(restApi.getEntranceInfo(entr));
    }

    public Observable<Phone> saveSipConfiguration(SipConfiguration nobj) {
        return makeAsynk(restApi.saveSipConfiguration(nobj));
    }

    public Observable<Contract> editContractHeadset(String id, HeadsetConfig conf) {
        return makeAsynk(restApi.editContractHeadset(id, conf));
    }

    public Observable<JsonObject> getContractRequest(String id, JsonObject obj) {
        return makeAsynk(restApi.getContractRequest(id, obj));
    }

    public Completable postContractConfirm(JsonObject obj) {
        return makeAsynk(restApi.postContractConfirm(obj));
    }

    public Observable<JsonArray> unlockKey(JsonObject obj) {
        return makeAsynk(restApi.unlockKey(obj));
    }

    public Observable<JsonObject> waitMessage() {
        return makeAsynk(restApi.waitMessage());
    }

    public Observable<List<DateRange>> getVideoArchiveRange(String contractId, String deviceId, String panel, String sd, String ed) {
        return makeAsynk(restApi.getVideoArchiveRange(contractId, deviceId, panel, sd, ed));
    }

    public Completable camRaiseMotion(JsonObject obj) {
        return makeAsynk(restApi.camRaiseMotion(obj));
    }

    public Observable<TokenResponse> loginByPhone(String key) {
        return makeAsynk(restApi.loginByPhone(key));
    }

    /**
     * True only for a Retrofit HttpException with status 401; network failures, other statuses and
     * null all give false. Calls that return Response never raise HttpException for a 401, so this
     * check does not cover them.
     */
    public boolean is401ErrorCode(Throwable e) {
        return (e instanceof HttpException && (((HttpException) e).code() == 401));
    }

}
