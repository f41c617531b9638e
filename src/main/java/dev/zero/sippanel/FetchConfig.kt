/*
 * Builds one Fetch download manager backed by a default OkHttp client. It allows at most three
 * downloads at once, with logging on, auto-start off, file-existence checks and progress reports
 * every 1100 ms.
 */
package dev.zero.sippanel

import android.app.Application
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import okhttp3.OkHttpClient

class FetchConfig(application: Application) {

    private var fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(application)
        .setDownloadConcurrentLimit(3)
        .enableLogging(true)
        .enableAutoStart(false)
        .enableFileExistChecks(true)
        .setProgressReportingInterval(1100)
        .setHttpDownloader(OkHttpDownloader(getOkHttpClient()))
        .build()

    /**
     * Depends on fetchConfiguration being ready, which holds because Kotlin runs property
     * initializers in declaration order.
     */
    val fetch: Fetch = Fetch.getInstance(fetchConfiguration)

    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .build()
    }
}
