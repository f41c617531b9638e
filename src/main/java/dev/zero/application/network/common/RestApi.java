/*
 * Declares the app's HTTP endpoints as a Retrofit service interface; Retrofit generates the
 * implementation and resolves each relative path against the base URL of the instance that creates
 * it. @Field arguments go into form-encoded bodies, @Body arguments are serialized by the
 * configured converter, and @Path and @Query arguments build the URL. Results are RxJava 2 types,
 * so no request is sent until something subscribes, and each subscription sends its own request.
 * Several paths are shared by overloads that differ only in the fields they send.
 */
package dev.zero.application.network.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zero.application.network.models.AppBadges;
import dev.zero.application.network.models.AptRanges;
import dev.zero.application.network.models.BleDeviceResponse;
import dev.zero.application.network.models.CalculationsObject;
import dev.zero.application.network.models.CallHistory;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.models.ContractInfo;
import dev.zero.application.network.models.ContractsKeys;
import dev.zero.application.network.models.DateRange;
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
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestApi {

    /**
     * The phone argument becomes the phone form field; the Observable emits one parsed
     * TokenResponse, or an error on a non-2xx status or a network failure.
     */
    @FormUrlEncoded
    @POST("users/login-by-phone")
    Observable<TokenResponse> loginByPhone(@Field("phone") String phone);

    /**
     * Completable carries no body: it completes on a 2xx response and errors otherwise.
     */
    @FormUrlEncoded
    @POST("users/request")
    Completable authRequest(@Field("phone") String phone);

    /**
     * Same path as authRequest with an extra call field; Retrofit leaves a null Boolean out of the
     * form, so passing null sends the same request as authRequest.
     */
    @FormUrlEncoded
    @POST("users/request")
    Completable authRequestWithCall(@Field("phone") String phone, @Field("call") Boolean useCall);

    /**
     * Pairs with confirmAuth on the same path; only the call field differs, and it is omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("users/confirm")
    Observable<TokenResponse> confirmAuthWithCall(@Field("phone") String phone, @Field("code") String code, @Field("call") Boolean useCall);

    @FormUrlEncoded
    @POST("users/confirm")
    Observable<TokenResponse> confirmAuth(@Field("phone") String phone, @Field("code") String code);

    /**
     * ResponseBody is returned raw and unparsed, and the subscriber must read or close it to
     * release the connection.
     */
    @FormUrlEncoded
    @POST("passwords/register")
    Observable<ResponseBody> newContract(@Field("number") String number, @Field("flat") String flat);

    @GET("phones/allowed")
    Observable<PhonesResponse> getPhones();

    @GET("contracts/mykeys")
    Observable<List<ContractsKeys>> getContractsKeys();

    /**
     * contractId replaces {id} after percent-encoding, so a slash inside the ID is encoded rather
     * than adding a path segment.
     */
    @GET("contracts/calculations/{id}")
    Observable<CalculationsObject> getCalculations(@Path("id") String contractId);

    @GET("contracts/information/{id}")
    Observable<ContractInfo> getContractInfo(@Path("id") String contractId);

    @POST("contracts/request/{id}")
    Observable<JsonObject> getContractRequest(@Path("id") String contractId, @Body JsonObject body);

    /**
     * The part is sent as built, so the caller sets its form name, filename and content type when
     * creating the MultipartBody.Part.
     */
    @Multipart
    @POST("users/upload-file")
    Observable<JsonArray> uploadFile(@Part MultipartBody.Part photo);

    /**
     * A null userId drops the query parameter entirely, so the request goes to plain calls.
     */
    @GET("calls")
    Observable<List<ServiceRequest>> getServiceRequestsByUserId(@Query("userId") String userId);

    /**
     * Flowable emits the single parsed list and then completes, just as the Observable variant
     * above does.
     */
    @GET("calls")
    Flowable<List<ServiceRequest>> getServiceRequests(@Query("contract") String contract);

    @FormUrlEncoded
    @POST("calls/from-app")
    Observable<ResponseBody> newRequest(@Field("contractId") String contractId, @Field("comment") String comment);

    /**
     * Same path as newRequest; typeId and deviceId are primitives, so they are always sent, for
     * example typeId 3 as "3".
     */
    @FormUrlEncoded
    @POST("calls/from-app")
    Observable<ResponseBody> newRequestForDevice(@Field("contractId") String contractId,
                                                 @Field("comment") String comment,
                                                 @Field("typeId") int typeId,
                                                 @Field("deviceId") int deviceId);

    /**
     * Four methods post to contracts/opendoor, each with a different set of fields; primitive long
     * and boolean values are always sent as their string forms, for example true as "true".
     */
    @FormUrlEncoded
    @POST("contracts/opendoor")
    Observable<OpenDoorResponse> openDoor(@Field("contract") long contractNumber, @Field("reason") String apiSource);

    /**
     * This overload sends panel and device alongside the contract; a null String argument is left
     * out of the form.
     */
    @FormUrlEncoded
    @POST("contracts/opendoor")
    Observable<OpenDoorResponse> openDoor(@Field("reason") String reason,
                                          @Field("contract") long contractId,
                                          @Field("device") String deviceAddress,
                                          @Field("panel") String panel);

    /**
     * Identifies the target by entrance together with contract, while openDoorByEntrance below
     * sends entrance without any contract field.
     */
    @FormUrlEncoded
    @POST("contracts/opendoor")
    Observable<OpenDoorResponse> openGates(@Field("contract") long contractId,
                                           @Field("entrance") String entranceId,
                                           @Field("reason") String apiSource);

    @FormUrlEncoded
    @POST("contracts/opendoor")
    Observable<OpenDoorResponse> openDoorByEntrance(@Field("entrance") String entranceId,
                                                    @Field("reason") String apiSource,
                                                    @Field("first") boolean first);

    @GET("users/wait-message")
    Observable<JsonObject> waitMessage();

    @GET("users/get-headset-devices")
    Observable<List<HeadsetDevice>> getHeadsetDevices();

    @GET("phones/sip/history")
    Observable<List<CallHistory>> getCallsHistory();

    /**
     * callId fills {call_id} and is percent-encoded; the JSON reply is left unparsed as a
     * JsonObject.
     */
    @GET("phones/sip/get-photo/{call_id}")
    Observable<JsonObject> getOriginalPhoto(@Path("call_id") String callId);

    /**
     * index is a String placed as its own path segment after callId.
     */
    @GET("phones/sip/get-face/{call_id}/{index}")
    Observable<JsonObject> getPhotoFace(@Path("call_id") String callId, @Path("index") String index);

    /**
     * The activate argument is sent under the form name type; the result is the list of services
     * the server returns.
     */
    @FormUrlEncoded
    @POST("contracts/service")
    Observable<List<RegularServices>> activateService(@Field("contractId") String contractId,
                                                      @Field("serviceId") String serviceId,
                                                      @Field("groupId") String groupId,
                                                      @Field("type") String activate);

    @POST("phones/sip-configuration")
    Observable<Phone> saveSipConfiguration(@Body SipConfiguration body);

    @PUT("buttons/comment/{idOfKey}")
    @FormUrlEncoded
    Observable<Key> editComment(@Path("idOfKey") String idOfKey, @Field("comment") String comment);

    /**
     * editContract and both editContractHeadset overloads PUT to the same contracts path and
     * produce the same URL.
     */
    @PUT("contracts/{id}")
    Observable<Contract> editContract(@Path("id") String contractId, @Body JsonObject times);

    /**
     * The two editContractHeadset overloads differ only in body type, so the compile-time type of
     * the argument picks which one is used.
     */
    @PUT("contracts/{id}")
    Observable<Contract> editContractHeadset(@Path("id") String contractId, @Body JsonObject headsetConfig);

    /**
     * HeadsetConfig is serialized by the converter, while the JsonObject overload sends its tree
     * as given.
     */
    @PUT("contracts/{id}")
    Observable<Contract> editContractHeadset(@Path("id") String contractId, @Body HeadsetConfig headsetConfig);

    /**
     * length is an int and is always sent, for example 6 as blePassLength=6.
     */
    @PUT("users/{id}")
    @FormUrlEncoded
    Observable<User> setPassLength(@Path("id") String userId, @Field("blePassLength") int length);

    @POST("contracts/unlock")
    Observable<JsonArray> unlockKey(@Body JsonObject contracts);

    @FormUrlEncoded
    @POST("calls/restore")
    Observable<ServiceRequest> restoreRequest(@Field("_id") String callId, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("calls/cancel")
    Observable<ServiceRequest> cancelRequest(@Field("id") long contractId);

    @GET("contracts/cam-last-photo/{contractId}/{deviceId}/{panel}")
    Observable<ResponseBody> getLastCamPhoto(@Path("contractId") String contractId,
                                             @Path("deviceId") String deviceId,
                                             @Path("panel") String panel);

    @GET("devices/{url}")
    Observable<ResponseBody> getPreviewImage(@Path("url") String url);

    @GET("contracts/video-archive-range/{contractId}/{deviceId}/{panel}")
    Observable<List<DateRange>> getVideoArchiveRange(@Path("contractId") String contractId,
                                                     @Path("deviceId") String deviceId,
                                                     @Path("panel") String panel,
                                                     @Query("sd") String fromDate,
                                                     @Query("ed") String toDate);

    /**
     * A List field is repeated once per element, so ["a","b"] sends contracts=a&contracts=b, and
     * an empty list sends no contracts field.
     */
    @FormUrlEncoded
    @POST("phones/allow")
    Observable<ResponseBody> addNewPhone(@Field("phone") String phoneAsString, @Field("contracts") List<String> contractsAsString);

    @FormUrlEncoded
    @POST("phones/disallow")
    Observable<ResponseBody> removePhone(@Field("phone") String phone, @Field("contractId") String contract);

    @GET("entrances/by-mac/{deviceMac}")
    Observable<EntranceInfo> getEntranceInfo(@Path("deviceMac") String deviceMac);

    @FormUrlEncoded
    @POST("entrances/register")
    Observable<BleDeviceResponse> registerBleDevice(@Field("mac") String mac);

    @FormUrlEncoded
    @POST("entrances/print")
    Observable<BleDeviceResponse> printBleDevice(@Field("mac") String mac);

    /**
     * Response<Void> keeps the status code and headers and does not error on a non-2xx status, so
     * the caller must check isSuccessful; the Observable errors only on network or conversion
     * failure.
     */
    @POST("phones/sip")
    Observable<Response<Void>> saveSipSettings(@Body SipSettings body);

    @FormUrlEncoded
    @POST("contracts/delkey")
    Observable<Key> deleteKey(@Field("contractId") String keyId, @Field("buttonId") String buttonId);

    /**
     * No body parameter is declared, so the POST goes out with empty content; Response<Integer>
     * exposes the status alongside any parsed integer.
     */
    @POST("contracts/concat-keys")
    Observable<Response<Integer>> concatKeys();

    /**
     * contracts is repeated per element as in addNewPhone, so each listed contract is sent as a
     * separate field.
     */
    @FormUrlEncoded
    @POST("contracts/addkey")
    Observable<Key> addKeyToContracts(@Field("number") String keyCode, @Field("contracts") List<String> contracts);

    @POST("contracts/confirm")
    Completable postContractConfirm(@Body JsonObject body);

    /**
     * Both ints are always sent, so offset 20 and limit 10 request sms/my?offset=20&limit=10.
     */
    @GET("sms/my")
    Observable<SupportMessageResponse> getSupportMessages(@Query("offset") int offset, @Query("limit") int limit);

    @GET("contracts/aliases/{contractId}")
    Observable<AptRanges> getRangesForContract(@Path("contractId") String contractId);

    @GET("users/me")
    Observable<User> getUser();

    @POST("sms/incoming")
    Observable<SupportMessage> postNewMessage(@Body NewMessage newMessage);

    @FormUrlEncoded
    @POST("users/reset-badge")
    Observable<AppBadges> resetBadge(@Field("name") String name);

    @POST("contracts/waiting-a-doctor")
    Observable<JsonObject> waitingDoctor(@Body JsonObject body);

    /**
     * Returns Response<Integer>, so a non-2xx status arrives as a value the caller must inspect
     * rather than as an error.
     */
    @POST("phones/subscribe")
    Observable<Response<Integer>> subscribeOnPush(@Body JsonObject pushNotificationIds);

    @POST("phones/unsubscribe")
    Observable<Response<Integer>> unsubscribeOnPush(@Body JsonObject firebaseTokenBody);

    /**
     * Uses the same path as getRangesForContract but with POST, sending the int alias as a form
     * field.
     */
    @FormUrlEncoded
    @POST("contracts/aliases/{contractId}")
    Observable<Contract> newAliasForContract(@Path("contractId") String contractId, @Field("alias") int alias);

    @GET("sounds/melodies")
    Observable<JsonObject> loadHeadphonesMelodies();

    /**
     * houseId is always present in the form body because it is a primitive.
     */
    @FormUrlEncoded
    @POST("keystores/closests")
    Observable<List<KeyShop>> getKeyShops(@Field("houseId") int houseId);

    @POST("phones/ya-disk-register")
    Observable<JsonObject> yaDiskRegister(@Body JsonObject body);

    @POST("contracts/cam-raise-motion")
    Completable camRaiseMotion(@Body JsonObject body);
}
