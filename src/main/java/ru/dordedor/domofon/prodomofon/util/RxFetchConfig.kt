/*
 * Builds one RxFetch download client from a fixed configuration: at most three downloads at once,
 * no automatic start, file-existence checks, progress reports every 1100 ms, and HTTP through
 * OkHttp with header logging.
 */
package ru.dordedor.domofon.prodomofon.util

import android.app.Application

import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import com.tonyodev.fetch2rx.RxFetch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class RxFetchConfig(application: Application) {

    /**
     * okHttpClient is declared below, but it has only a getter and no backing field, so reading it
     * during construction is valid and builds a new client on each read.
     */
    private val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(application)
        .setDownloadConcurrentLimit(3)
        .enableLogging(true)
        .enableAutoStart(false)
        .enableFileExistChecks(true)
        .setProgressReportingInterval(1100)
        .setHttpDownloader(OkHttpDownloader(okHttpClient)).build()

    private val okHttpClient: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            // HEADERS logs request and response lines and headers.
            interceptor.level = HttpLoggingInterceptor.Level.HEADERS
            builder.addInterceptor(interceptor)
            return builder.build()
        }
    
    val rxFetch: RxFetch = RxFetch.Impl.getRxInstance(fetchConfiguration)

}
