/*
 * Stand-in for Fetch2 (com.tonyodev.fetch2), not the real library: only the members the app calls.
 * Enqueued requests download for real through the configured Downloader on a pool of
 * setDownloadConcurrentLimit threads; listeners hear added, queued, started, progress, completed
 * or error on the main thread, as in the real library.
 */
package com.tonyodev.fetch2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2core.Downloader
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

enum class Priority { LOW, NORMAL, HIGH }

enum class NetworkType { GLOBAL_OFF, ALL, WIFI_ONLY, UNMETERED }

enum class Error { NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, FILE_NOT_CREATED, CONNECTION_TIMED_OUT }

fun interface Func<R> { fun call(result: R) }

open class Request(val url: String, val file: String) {
    val id: Int = 31 * url.hashCode() + file.hashCode()
    val headers = LinkedHashMap<String, String>()
    var priority = Priority.NORMAL
    var networkType = NetworkType.ALL
    var tag: String? = null
    var identifier: Long = 0
    val fileUri: Uri get() = Uri.fromFile(File(file))

    fun addHeader(key: String, value: String) { headers[key] = value }
}

class Download internal constructor(val request: Request) {
    val id get() = request.id
    val identifier get() = request.identifier
    val tag get() = request.tag
    val url get() = request.url
    val file get() = request.file
    val fileUri: Uri get() = request.fileUri
    @Volatile var downloaded = 0L
    @Volatile var total = -1L
    @Volatile var error = Error.NONE
}

interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onWaitingNetwork(download: Download)
    fun onCompleted(download: Download)
    fun onError(download: Download, error: Error, throwable: Throwable?)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
    fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
}

class FetchConfiguration private constructor(
    val context: Context, val concurrentLimit: Int, val logging: Boolean, val autoStart: Boolean,
    val fileExistChecks: Boolean, val progressInterval: Long, val downloader: Downloader?
) {
    class Builder(context: Context) {
        private val context = context.applicationContext
        private var limit = 1
        private var logging = false
        private var autoStart = true
        private var fileChecks = true
        private var interval = 2000L
        private var downloader: Downloader? = null
        fun setDownloadConcurrentLimit(limit: Int) = apply { this.limit = limit }
        fun enableLogging(enabled: Boolean) = apply { logging = enabled }
        fun enableAutoStart(enabled: Boolean) = apply { autoStart = enabled }
        fun enableFileExistChecks(enabled: Boolean) = apply { fileChecks = enabled }
        fun setProgressReportingInterval(ms: Long) = apply { interval = ms }
        fun setHttpDownloader(downloader: Downloader) = apply { this.downloader = downloader }
        fun build() = FetchConfiguration(context, limit, logging, autoStart, fileChecks, interval, downloader)
    }
}

open class Fetch protected constructor(private val config: FetchConfiguration) {
    private val pool: ExecutorService = Executors.newFixedThreadPool(maxOf(1, config.concurrentLimit))
    private val main = Handler(Looper.getMainLooper())
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<FetchListener>()

    companion object Impl {
        @JvmStatic
        fun getInstance(config: FetchConfiguration): Fetch = Fetch(config)
    }

    fun addListener(listener: FetchListener): Fetch = apply { listeners.add(listener) }

    fun removeListener(listener: FetchListener): Fetch = apply { listeners.remove(listener) }

    fun enqueue(request: Request, func: Func<Request>?, func2: Func<Error>?): Fetch {
        val error = start(request)
        main.post { if (error == Error.NONE) func?.call(request) else func2?.call(error) }
        return this
    }

    /** Queues the request and returns at once; the download itself runs on the pool. */
    protected fun start(request: Request): Error {
        val downloader = config.downloader ?: return Error.UNKNOWN
        val download = Download(request)
        notify { it.onAdded(download) }
        notify { it.onQueued(download, false) }
        pool.execute {
            notify { it.onStarted(download, emptyList(), 1) }
            var last = 0L
            val began = System.currentTimeMillis()
            try {
                downloader.download(request.url, request.headers, File(request.file)) { done, total ->
                    download.downloaded = done
                    download.total = total
                    val now = System.currentTimeMillis()
                    if (now - last >= config.progressInterval) {
                        last = now
                        val speed = done * 1000 / maxOf(1, now - began)
                        val eta = if (total > 0 && speed > 0) (total - done) * 1000 / speed else -1
                        notify { it.onProgress(download, eta, speed) }
                    }
                }
                notify { it.onCompleted(download) }
            } catch (t: Throwable) {
                download.error = if (t is java.io.IOException && t.message?.startsWith("HTTP") == true) Error.REQUEST_NOT_SUCCESSFUL else Error.UNKNOWN
                if (config.logging) t.printStackTrace()
                notify { it.onError(download, download.error, t) }
            }
        }
        return Error.NONE
    }

    private fun notify(call: (FetchListener) -> Unit) {
        main.post { listeners.forEach(call) }
    }
}
