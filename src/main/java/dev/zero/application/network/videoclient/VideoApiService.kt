/*
 * Declares one Retrofit GET built from the device and user path values, returning the raw body as
 * an Observable.
 */
package dev.zero.application.network.videoclient

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

interface VideoApiService {
    @GET("{device}/{user}first")
    fun getVideo(@Path("device") device: String, @Path("user") user: String): Observable<ResponseBody>
}
