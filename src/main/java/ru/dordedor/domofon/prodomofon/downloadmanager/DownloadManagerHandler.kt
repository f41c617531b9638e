/*
 * Downloads one file into the public Downloads directory through the downloadmanagerplus
 * Downloader, sending the app's bearer token, and then opens the finished file in a viewer app.
 * init must run before start and before any callback arrives, because it stores the context and
 * token that onComplete reads later. On completion, the download's row is looked up in the system
 * DownloadManager by id. If that row is successful, its local URI is turned into a content URI and
 * an ACTION_VIEW intent is started on the main thread. Progress reaches the caller only through
 * onChangeStatus: SUCCESSFUL after every completion, and FAILED only for a failure that needs
 * storage permission.
 */
package ru.dordedor.domofon.prodomofon.downloadmanager

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import dev.zero.application.Config

import ir.siaray.downloadmanagerplus.classes.Downloader
import ir.siaray.downloadmanagerplus.enums.DownloadReason
import ir.siaray.downloadmanagerplus.enums.DownloadStatus
import ir.siaray.downloadmanagerplus.interfaces.DownloadListener
import ir.siaray.downloadmanagerplus.model.DownloadItem
import ir.siaray.downloadmanagerplus.receivers.NotificationBroadcastReceiver

import java.io.File

class DownloadManagerHandler : DownloadListener {

    /**
     * Optional listener. Pause, pending, cancel and running events never reach it; they are only
     * logged.
     */
    private var onChangeStatus: ((status: DownloadStatus) -> Unit)? = null

    fun setOnChangeStatus(onChangeStatus: ((status: DownloadStatus) -> Unit)?) {
        this.onChangeStatus = onChangeStatus
    }

    /**
     * These three fields are filled by init. onComplete dereferences context with !!, so a
     * completion callback before init throws.
     */
    private var downloader: Downloader? = null
    private var context: Context? = null
    private var token: String? = null

    fun init(context: Context, url: String, fileName: String) {
        this.context = context
        // The file name doubles as the download token, so onComplete can recover the download id
        // with Downloader.getDownloadId when the library passes no item.
        this.token = fileName
        // The Authorization header is built from Config.getToken() at the moment init runs. A
        // token that changes afterwards does not affect this request.
        downloader = Downloader.getInstance(context).setUrl(url)
            .setListener(this)
            .setToken(fileName)
            .setAllowedOverRoaming(true)
            .setAllowedOverMetered(true)
            .setVisibleInDownloadsUi(true)
            .setDestinationDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setNotificationTitle("Скачивание файла..")
            .addRequestHeader("Authorization", "Bearer ${Config.getToken()}")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setKeptAllDownload(true)
    }

    override fun onComplete(code: Int, item: DownloadItem?) {
        Log.d("DownloadManagerHandler", "onComplete")
        if (item != null) {
            Log.d("DownloadManagerHandler", "id: ${item.downloadId}")
            Log.d("DownloadManagerHandler", "status: ${item.downloadStatus}")
            Log.d("DownloadManagerHandler", "path: ${item.filePath}")
            Log.d("DownloadManagerHandler", "description: ${item.description}")
            Log.d("DownloadManagerHandler", "title: ${item.title}")
            Log.d("DownloadManagerHandler", "token: ${item.token}")
            Log.d("DownloadManagerHandler", "onComplete ####################################################")

            openDownloadedAttachment(context!!, item.downloadId)

        }
        // Fallback when the library reports completion without an item: the id is looked up by the
        // token saved in init.
        if (item == null) {
            openDownloadedAttachment(context!!, Downloader.getDownloadId(context, token))
        }

        // SUCCESSFUL is reported whether or not a matching row was found or a viewer was opened.
        onChangeStatus?.invoke(ir.siaray.downloadmanagerplus.enums.DownloadStatus.SUCCESSFUL)



    }

    override fun onPause(
        p0: Int,
        p1: DownloadReason?,
        p2: Int,
        p3: Int,
        item: DownloadItem?
    ) {
        Log.d("DownloadManagerHandler", "onPause $item")
    }

    override fun onPending(p0: Int, p1: Int, p2: Int, item: DownloadItem?) {
        Log.d("DownloadManagerHandler", "onPending $item")
    }


    /**
     * Each override calls the library receiver first and then only logs, so the library's own
     * handling of the notification events is kept.
     */
    class MyNotificationBroadcastReceiver() : NotificationBroadcastReceiver() {
        override fun onCompleted(context: Context, intent: Intent, id: Long) {
            super.onCompleted(context, intent, id)
            Log.d("DownloadManagerHandler", "MyNotificationBroadcastReceiver onCompleted")
        }

        override fun onClicked(context: Context, intent: Intent, ids: LongArray) {
            super.onClicked(context, intent, ids)

            Log.d("DownloadManagerHandler", "MyNotificationBroadcastReceiver onClicked")
        }

        override fun onFailed(context: Context, intent: Intent, id: Long) {
            super.onFailed(context, intent, id)
            Log.d("DownloadManagerHandler", "MyNotificationBroadcastReceiver onFailed")
        }
    }

    override fun onFail(
        code: Int,
        reason: DownloadReason?,
        number1: Int,
        number2: Int,
        item: DownloadItem?
    ) {
        Log.d("DownloadManagerHandler", "onFail ")

        if (reason != null) {
            Log.d("DownloadManagerHandler", "value: ${reason.value}")
            Log.d("DownloadManagerHandler", "name: ${reason.name}")
            Log.d("DownloadManagerHandler", "reason: ${reason}")
        }

        Log.d("DownloadManagerHandler", "onFail ##################################################################")


        // Only this reason is mapped to FAILED. Any other failure reason is logged, and the
        // listener is not told.
        if(reason == DownloadReason.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRED) {
            onChangeStatus?.invoke(ir.siaray.downloadmanagerplus.enums.DownloadStatus.FAILED)
        }

    }

    override fun onCancel(p0: Int, p1: Int, item: DownloadItem?) {
        Log.d("DownloadManagerHandler", "onCancel $item")
    }

    override fun onRunning(
        p0: Int,
        p1: Int,
        p2: Int,
        p3: Float,
        item: DownloadItem?
    ) {
        Log.d("DownloadManagerHandler", "onRunning $item")
    }

    /**
     * Returns null and starts nothing when init has not been called, because downloader is still
     * null.
     */
    fun start(): Unit? {
        return downloader?.start()
    }


    /**
     * getColumnIndex is declared to possibly return -1, which lint flags for the getInt and
     * getString calls. The columns read here are standard DownloadManager columns.
     */
    @SuppressLint("Range")
    private fun openDownloadedAttachment(context: Context, id: Long) {
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).let { downloadmanager ->
            val query = DownloadManager.Query()
            // Filtering by a single id yields at most one row. If the id has no row, moveToFirst
            // is false and nothing opens.
            query.setFilterById(id)
            val cursor: Cursor = downloadmanager.query(query)
            if (cursor.moveToFirst()) {
                val downloadStatus =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val downloadLocalUri =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                val downloadMimeType = cursor.getString(
                    cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)
                )
                // Only a successful download with a local URI is opened. A row that is still
                // pending, paused or failed is skipped without any message.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL && downloadLocalUri != null) {
                    openDownloadedAttachment(
                        context,
                        Uri.parse(downloadLocalUri),
                        downloadMimeType
                    )
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close()
        }
    }

    private fun openDownloadedAttachment(
        context: Context,
        attachmentUri: Uri?,
        attachmentMimeType: String
    ) {
        if (attachmentUri != null) {
            // Get Content Uri.
            var contentUri: Uri? = null
            if (ContentResolver.SCHEME_FILE == attachmentUri.scheme) {
                val path = attachmentUri.path
                contentUri = FileProvider.getUriForFile(
                    context,
                    "ru.dordedor.domofon.prodomofon.provider",
                    File(path!!)
                )
            } else if (ContentResolver.SCHEME_CONTENT == attachmentUri.scheme) {
                contentUri = attachmentUri
            }
            val openAttachmentIntent = Intent(Intent.ACTION_VIEW)
            openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType)
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI.
            openAttachmentIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Posting to the main looper makes startActivity and the Toast run on the main thread,
            // whatever thread delivered the download callback.
            val mainThreadHandler = Handler(Looper.getMainLooper())
            mainThreadHandler.post {
                try {
                    context.startActivity(openAttachmentIntent)
                } catch (e: ActivityNotFoundException) {
                    // When no installed app handles the MIME type, a toast is shown instead of the
                    // exception propagating.
                    Toast.makeText(context, "Невозможно открыть файл", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object


}
