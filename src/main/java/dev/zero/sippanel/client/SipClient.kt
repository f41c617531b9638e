/*
 * Builds a Retrofit implementation of SipApi and forwards each SipApi method to it, so callers use
 * this class in place of the generated proxy. The constructor switches the base URL to https and
 * creates an OkHttp client with token and Chucker interceptors. All methods except isCallAvailable
 * pass through makeAsynk, which runs the request on the io scheduler and delivers results on the
 * Android main thread.
 */
package dev.zero.sippanel.client

import com.chuckerteam.chucker.api.ChuckerInterceptor
import dev.zero.application.Config
import dev.zero.application.MyApp
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.TokenInterceptor
import dev.zero.sippanel.data.CallDefaultResponse
import dev.zero.sippanel.data.OpenDoorResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class SipClient(sipBaseUrl: String) : SipApi {

    private val restApi: SipApi

    init {
        restApi = createApi(sipBaseUrl.replace("http://", "https://"))
    }

    private fun createApi(baseUrl: String): SipApi {
        // Read, connect and write each allow 180 seconds, so a slow endpoint can hold a request
        // for up to three minutes per phase.
        val okHttpBuilder = OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)

        val isSipAllowed = Config.isSipAllowed()

        // OkHttp runs application interceptors in the order they are added, so Chucker records
        // each request after TokenInterceptor has handled it.
        okHttpBuilder.addInterceptor(TokenInterceptor(isSipAllowed))
        okHttpBuilder.addInterceptor(ChuckerInterceptor.Builder(MyApp.getInstance()).build())

        // Gson is registered before Scalars, so Gson gets the first chance to convert each body;
        // the call adapter also subscribes every call on the io scheduler.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpBuilder.build())
                .build()

        return retrofit.create(SipApi::class.java)
    }

    /**
     * This call is not passed through makeAsynk, so its results arrive on a background thread
     * unless the caller adds observeOn.
     */
    override fun isCallAvailable(room: String, user: String): Observable<CallDefaultResponse> {
        return restApi.isCallAvailable(room, user)
    }

    override fun acceptCall(room: String, user: String, callId: Int): Observable<CallDefaultResponse> {
        return makeAsynk(restApi.acceptCall(room, user, callId))
    }

    override fun rejectCall(room: String, user: String, callId: Int): Observable<CallDefaultResponse> {
        return makeAsynk(restApi.rejectCall(room, user, callId))
    }

    override fun sendOpenDoor(room: String, user: String, callId: Int): Observable<OpenDoorResponse> {
        // The log entry is written when the Observable is built; the request itself goes out only
        // when the Observable is subscribed.
        LogCollector.write("~~~ HTTP_REQUESTS", "Отправлен запрос: call/opendoor/$room/$user/$callId")
        return makeAsynk(restApi.sendOpenDoor(room, user, callId))
    }

    override fun sendRejectForAll(room: String, user: String): Observable<CallDefaultResponse> {
        return makeAsynk(restApi.sendRejectForAll(room, user))
    }

    override fun sendNoCalls(room: String, user: String): Observable<CallDefaultResponse> {
        return makeAsynk(restApi.sendNoCalls(room, user))
    }

    override fun requestFaces(room: String, user: String): Observable<Any> {
        return makeAsynk(restApi.requestFaces(room, user))
    }

    /**
     * subscribeOn repeats the io scheduler already set by the call adapter. observeOn moves onNext
     * and onError to the main thread, so subscribers can touch views.
     */
    private fun <T> makeAsynk(observable: Observable<T>): Observable<T> {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    companion object
}
