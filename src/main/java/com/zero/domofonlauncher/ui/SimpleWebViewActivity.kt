/*
 * Shows an intercom web page in a full-screen WebView and turns any file the page offers for
 * download into an apk install. A WebView download listener queues the file with DownloadManager
 * and stores its id in Config. A receiver registered in onResume matches completion broadcasts
 * against that id and checks the row status before starting the install chain.
 * checkPermissionsAndInstallApk checks the unknown-sources right (on Android O and later) and then
 * storage read access. Each settings screen or permission result calls it again, so the install
 * starts only once both checks pass.
 */
package com.zero.domofonlauncher.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.utils.isLockTaskMode

import dev.zero.application.Utils
import dev.zero.application.setOrientation
import dev.zero.application.webview.WebViewHandler

import java.io.File

/**
 * Показывает страницу домофона, скачивает предложенный ею apk-файл и запускает его установку.
 */
class SimpleWebViewActivity : BaseLongPoolActivity() {
    /**
     * Created in onCreate and reset in onDestroy.
     */
    private var webViewHandler: WebViewHandler? = null
    /**
     * Set in prepareDownloadManager; while null, isDownloadSuccessful returns false.
     */
    private var dm: DownloadManager? = null

    /**
     * Result of the unknown-sources settings screen. On RESULT_OK the whole check chain runs again
     * and goes on to the storage check; any other result code ends the flow with no message.
     */
    private val resultRequestPackageInstallsPermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            Utils.p("SimpleWebViewActivity", result.toString())
            checkPermissionsAndInstallApk()
        }
    }

    /**
     * Result of the app details settings screen, which is opened after storage access was refused;
     * on RESULT_OK the check chain runs again.
     */
    private val resultStoragePermission = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            Utils.p("SimpleWebViewActivity", result.toString())
            checkPermissionsAndInstallApk()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, which adds the content; Android
        // throws if a feature is requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_simple_web_view)
        supportActionBar?.hide()
        setOrientation(dev.zero.application.Config.getLauncherRotationAngle())

        val wvDoorVideo = findViewById<WebView>(R.id.simpleWebView)

        webViewHandler = WebViewHandler(this, wvDoorVideo, "https://intercom.example/video-pl.html", false, null)
        // Needs the WebView found above so the download listener can be attached to it.
        prepareDownloadManager(wvDoorVideo)
    }

    /**
     * Stops onResume from registering the receiver a second time; nothing sets it back to false,
     * so the receiver stays registered across pauses.
     */
    private var receiverRegistered = false

    override fun onResume() {
        super.onResume()
        // Exported so that the download provider's completion broadcast reaches this receiver
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(this, onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
            receiverRegistered = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(onComplete)
        webViewHandler?.reset()
    }

    /**
     * Gets the completion broadcast for every download, not only for the ones this activity
     * starts.
     */
    private var onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Three cases are ignored: a missing extra (the default -1), an id other than the
            // stored one (for example, stored 42 and broadcast 17), and a download that did not
            // succeed.
            if (downloadId == -1L || downloadId != dev.zero.application.Config.getApkDownloadId() || !isDownloadSuccessful(downloadId))
                return
            Toast.makeText(baseContext, "Файл скачан. Устанавливаю...", Toast.LENGTH_SHORT).show()
            Utils.p("SimpleWebViewActivity", "Файл скачан. Устанавливаю...")
            checkPermissionsAndInstallApk()
        }
    }

    private fun isDownloadSuccessful(downloadId: Long): Boolean {
        // A null manager or a null cursor both count as not successful.
        val cursor = dm?.query(DownloadManager.Query().setFilterById(downloadId)) ?: return false
        cursor.use {
            // An empty cursor means the row no longer exists, for example after the listener
            // removed an older download.
            if (!it.moveToFirst())
                return false
            val statusIndex = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
            // getColumnIndex returns -1 for a missing column, so the index is checked before it is
            // read.
            return statusIndex >= 0 && it.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun prepareDownloadManager(wvDoorVideo: WebView) {
        dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        // Only the URL is used; the user agent, content disposition, mime type and length are
        // ignored.
        wvDoorVideo.setDownloadListener { url: String, _: String?, _: String?, _: String?, _: Long ->
            if (this@SimpleWebViewActivity.isLockTaskMode())
                stopLockTask()

            // Drop the previous download before starting a new one
            val oldDownloadId = dev.zero.application.Config.getApkDownloadId()
            if (oldDownloadId != -1L)
                // DownloadManager.remove also deletes the downloaded file, so the fixed file name
                // below is free again.
                dm?.remove(oldDownloadId)

            val request = DownloadManager.Request(Uri.parse(url))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Fixed file name in the public Downloads folder; installApk reads a file with the
            // same name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "prodomofon1001.apk")

            // Overwriting the stored id means only the most recent download can pass the check in
            // onComplete.
            dev.zero.application.Config.setApkDownloadId(dm?.enqueue(request)!!)

            Toast.makeText(applicationContext, "Downloading File...", Toast.LENGTH_LONG).show()
            Utils.p("SimpleWebViewActivity", "Environment.DIRECTORY_DOWNLOADS: ${Environment.DIRECTORY_DOWNLOADS}")
        }
    }

    private fun showRequestPackageInstallsDialog() {
        // create() returns the dialog itself, which is why buttons are added with setButton.
        val builder = AlertDialog.Builder(this).create()
        builder.setTitle("Установка из неизвестных источников")
        builder.setMessage("Разрешите приложению установку из неизвестных источников.")
        builder.setButton(AlertDialog.BUTTON_NEUTRAL,
            getString(R.string.settings)
        ) { dialog, _ ->
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:ru.dordedor.domofon.prodomofon")
            )
            resultRequestPackageInstallsPermission.launch(intent)
            dialog.dismiss()
        }
        builder.show()
    }

    private fun showStoragePermissionDialog() {
        val builder = AlertDialog.Builder(this).create()
        builder.setTitle("Новая версия приложения")
        builder.setMessage("Разрешение на чтение хранилища отклонено. Чтобы обновить приложение разрешите исользовать хранилище.")
        builder.setButton(AlertDialog.BUTTON_NEUTRAL,
            getString(R.string.settings)
        ) { dialog, _ ->
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:ru.dordedor.domofon.prodomofon")
            )
            resultStoragePermission.launch(intent)
            dialog.dismiss()
        }
        builder.show()
    }

    private fun requestStoragePermission() {
        // Request code 1 is the code that onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 1)
    }

    private fun isStoragePermissionGranted(): Boolean {
        // This check has a side effect: when access is missing it sends the permission request,
        // and the flow continues in onRequestPermissionsResult.
        return if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            true
        else {
            requestStoragePermission()
            false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty grantResults array, as after a cancelled request, is treated as a refusal
            // and leads to the settings dialog.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsAndInstallApk()
            }
            else {
                showStoragePermissionDialog()
            }
        }
    }

    /**
     * Returns true only on O and later with installs allowed, even when the storage check then
     * fails. Pre-O calls return false even after installApk runs.
     */
    private fun checkPermissionsAndInstallApk(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageManager.canRequestPackageInstalls()) {
                if (isStoragePermissionGranted())
                    installApk()
                return true
            }
            else
                showRequestPackageInstallsDialog()
        }
        else
            if (isStoragePermissionGranted())
                installApk()
        return false
    }

    private fun installApk() {
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        // The authority must match a provider configured for this file path, or getUriForFile
        // throws.
        val uri: Uri = FileProvider.getUriForFile(this@SimpleWebViewActivity, "ru.dordedor.domofon.prodomofon.provider", File("/sdcard/Download/prodomofon1001.apk"))
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(intent)
    }

    companion object
}
