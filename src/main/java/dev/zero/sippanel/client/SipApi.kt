/*
 * Declares the call service's endpoints as Retrofit GET requests. Each path carries the room and
 * user, and actions on a single call also carry its call id. Every method returns an RxJava
 * Observable that emits the decoded response.
 */
package dev.zero.sippanel.client

import dev.zero.sippanel.data.CallDefaultResponse
import dev.zero.sippanel.data.OpenDoorResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface SipApi {

    /**
     * The result type is Any, so the body is not mapped to a typed response class.
     */
    @GET("call/faces/wait/{room}/{user}")
    fun requestFaces(@Path("room") room: String, @Path("user") user: String): Observable<Any>

    @GET("call/emulate/{room}/{user}")
    fun sendRejectForAll(@Path("room") room: String, @Path("user") user: String): Observable<CallDefaultResponse>

    @GET("call/nocall/{room}/{user}")
    fun sendNoCalls(@Path("room") room: String, @Path("user") user: String): Observable<CallDefaultResponse>

    @GET("call/opendoor/{room}/{user}/{callId}")
    fun sendOpenDoor(@Path("room") room: String, @Path("user") user: String, @Path("callId") callId: Int): Observable<OpenDoorResponse>

    @GET("call/endcall/{room}/{user}/{callId}")
    fun rejectCall(@Path("room") room: String, @Path("user") user: String, @Path("callId") callId: Int): Observable<CallDefaultResponse>

    @GET("call/accept/{room}/{user}/{callId}")
    fun acceptCall(@Path("room") room: String, @Path("user") user: String, @Path("callId") callId: Int): Observable<CallDefaultResponse>

    @GET("call/has/{room}/{user}")
    fun isCallAvailable(@Path("room") room: String, @Path("user") user: String): Observable<CallDefaultResponse>

}
