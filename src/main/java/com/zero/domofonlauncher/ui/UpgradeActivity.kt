/*
 * Shows an available app upgrade, downloads its APK through the system DownloadManager and passes
 * the finished file to the package installer. The install button calls downloadUpgradeApk. It
 * removes any earlier download whose id is kept in Config, enqueues a new one, and starts
 * retrieve, which polls the download about once a second and animates the progress bar. When a
 * DownloadManager completion broadcast names the id stored in Config and that row reports success,
 * checkPermissionsAndInstallApk runs. It may first send the user to the unknown-sources settings
 * screen or a storage permission request, and each of those results calls it again.
 */
package com.zero.domofonlauncher.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.zero.domofonlauncher.R
import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.network.models.UpgradeData
import dev.zero.application.setOrientation
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class UpgradeActivity : AppCompatActivity() {
    private var upgradeData: UpgradeData? = null
    private var disposable: Disposable? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Set in onResume so the receiver is registered only once per instance. It is never cleared,
     * so later resumes skip registration.
     */
    private var receiverRegistered = false
    private val UPDATE_DOWNLOAD_PROGRESS: Int = 1
    private val executor: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Logs arg1 as a percentage for messages of type UPDATE_DOWNLOAD_PROGRESS. Returning true
     * marks every message, of any type, as handled.
     */
    private val mainHandler = Handler(Looper.getMainLooper()) { inputMessage ->
        if (inputMessage.what == UPDATE_DOWNLOAD_PROGRESS) {
            Utils.p("UpgradeActivity", "progress: " + inputMessage.arg1);
        }
        true
    }

    companion object {
        /**
         * NEW_TASK lets a non-Activity Context start this screen. The UpgradeData travels as a
         * Serializable extra under the same key that onCreate reads back.
         */
        fun newIntent(activity: Context, upgradeData: UpgradeData): Intent {
            val intent = Intent(activity, UpgradeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.putExtra("ARG_UPGRADE_DATA", upgradeData)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //разрешение на работу экрана и отключение его блокировки
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        //ориентация
        setOrientation(Config.getLauncherRotationAngle())
        setContentView(R.layout.activity_upgrade)
        Config.setLoggedByQR(true);

        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager


        // The extra is required: a missing extras bundle throws here, and the cast fails if the
        // stored value is not an UpgradeData.
        val upgradeData = intent.extras!!.getSerializable("ARG_UPGRADE_DATA") as UpgradeData
        this.upgradeData = upgradeData
        val s = "Доступна новая версия: " + upgradeData.version
        val descriptionText = this.findViewById<AppCompatTextView>(R.id.descriptionText)
        descriptionText.setText(this.upgradeData!!.description)

        val versionText = this.findViewById<AppCompatTextView>(R.id.versionText)
        versionText.setText(s)

        val installButton = this.findViewById<AppCompatButton>(R.id.installButton)
        // Hides the button and shows the progress bar, so another download cannot be enqueued
        // until the bar is tapped and the button comes back.
        installButton.setOnClickListener { v ->
            v.visibility = View.GONE
            this.findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
            downloadUpgradeApk(this.upgradeData!!)
        }
        val progressbar = this.findViewById<ProgressBar>(R.id.loadingProgressBar)
        // Only swaps the views back. It does not cancel the download or the polling; the next
        // install tap removes the earlier download through its id stored in Config.
        progressbar.setOnClickListener { v ->
            v.visibility = View.GONE
            this.findViewById<AppCompatButton>(R.id.installButton).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (!receiverRegistered) {
            // The completion broadcast comes from the system download service, so the receiver is
            // registered as exported.
            ContextCompat.registerReceiver(this, onComplete, IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED
            )
            receiverRegistered = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the onResume registration and stops the polling subscription started by retrieve.
        this.unregisterReceiver(onComplete)
        disposable?.dispose()
    }

    private val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // Ignores broadcasts for other downloads. A value of -1 means the extra is absent, and
            // the id must equal the one downloadUpgradeApk saved in Config. The row must also
            // report STATUS_SUCCESSFUL, so a failed download stops here.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            if (id == -1L || id != Config.getApkDownloadId() || !isDownloadSuccessful(id)) return
            Utils.p("UpgradeActivity", "Файл скачан. Устанавливаю...")
            Thread.sleep(1300)
            checkPermissionsAndInstallApk()
        }
    }

    private fun isDownloadSuccessful(id: Long): Boolean {
        // Returns false when there is no DownloadManager or no row for the id. The use block
        // closes the cursor either way.
        val cursor = downloadManager?.query(DownloadManager.Query().setFilterById(id)) ?: return false
        return cursor.use { it.moveToFirst() && it.isSuccessful }
    }

    private fun showRequestPackageInstallsDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Установка из неизвестных источников")
        dialog.setMessage("Разрешите приложению установку из неизвестных источников.")
        // The settings screen opens through a result launcher, so returning from it can retry the
        // install.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.settings)) { dialog, which ->
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:com.example.intercom")
            )
            resultRequestPackageInstallsPermission.launch(intent)
            dialog.dismiss()

        }
        dialog.show()
    }

    /**
     * Registered as a property initializer, before the activity is created, as the Activity Result
     * API requires. Only RESULT_OK retries the install; any other result leaves the user on this
     * screen.
     */
    private val resultRequestPackageInstallsPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                Utils.p("UpgradeActivity", result.toString())
                checkPermissionsAndInstallApk()
            }
        }
    private fun showStoragePermissionDialog() {
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Новая версия приложения")
        dialog.setMessage("Разрешение на чтение хранилища отклонено. Чтобы обновить приложение разрешите исользовать хранилище.")
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.settings)) { dialog, which ->
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.example.intercom")
            )
            resultStoragePermission.launch(intent)
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * Mirrors the unknown-sources launcher: returning with RESULT_OK from the app details screen
     * runs checkPermissionsAndInstallApk again.
     */
    private val resultStoragePermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                Utils.p("UpgradeActivity", result.toString())
                checkPermissionsAndInstallApk()
            }
        }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the request code used by requestStoragePermission. A grant retries the
        // install, while a denial or a cancelled request with empty arrays shows the settings
        // dialog.
        when (requestCode) {
            1 -> { // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    checkPermissionsAndInstallApk()
                } else {
                    showStoragePermissionDialog()
                }
                return
            }
        }
    }


    /**
     * Returns true only on Android O and later when this app may request package installs. It
     * returns false otherwise, including on older versions after installApk2 has run. The callers
     * shown here ignore the result.
     */
    private fun checkPermissionsAndInstallApk(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return if (packageManager.canRequestPackageInstalls()) {
                installApk2()
                true
            } else {
                showRequestPackageInstallsDialog()
                false
            }
        } else {
            installApk2()
        }
        return false
    }

    private fun installApk2() {
        // Without read-storage permission it requests it and stops; onRequestPermissionsResult
        // continues the flow later.
        if (!isStoragePermissionGranted()) return
        // Matches the destination chosen in downloadUpgradeApk: versionCode 42 gives
        // Download/42.apk. getUriForFile throws if no FileProvider with this authority covers the
        // path.
        val apkUri = FileProvider.getUriForFile(this, "com.example.intercom.provider",
            File("/sdcard/Download/${upgradeData!!.versionCode}.apk"))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

        // The read-grant flag lets the installer open the content URI, and NEW_TASK starts it as a
        // separate task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(intent)
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
    }

    private fun isStoragePermissionGranted(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            requestStoragePermission()
            false
        }
    }

    private fun downloadUpgradeApk(upgradeData: UpgradeData) {
        // A value of -1 means no earlier download was recorded. Otherwise DownloadManager.remove
        // cancels that download and deletes its file, freeing the same file name.
        val downloadId: Long = Config.getApkDownloadId()
        if (downloadId != -1L) {
            downloadManager?.remove(downloadId);
        }
        val uri = Uri.parse(upgradeData.url)
        val request = DownloadManager.Request(uri)
        request.allowScanningByMediaScanner()
        if (upgradeData.debug) {
            // Only debug upgrades carry an Authorization header, built from the token in Config.
            request.addRequestHeader("Authorization", "Bearer " + Config.getToken())
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            upgradeData.versionCode.toString() + ".apk"
        )
        // The id is saved because onComplete compares broadcast ids against it. With a null
        // downloadManager, the !! on the next line throws.
        var queueId: Long? = downloadManager?.enqueue(request);
        Config.setApkDownloadId(queueId!!);
        Utils.p(
            "UpgradeActivity", "Environment.DIRECTORY_DOWNLOADS: " + Environment.DIRECTORY_DOWNLOADS
        )
        retrieve(queueId);
    }

    /**
     * Each cycle queries the row on a new thread, emits one value after a one-second delay, and
     * repeatUntil subscribes again until retrieveProgress turns false. The callable returns an Int
     * percentage while the row exists, or Unit when it is missing.
     */
    fun retrieve(l: Long) {
        val retrieveProgress = AtomicBoolean(true)
        disposable = Observable.fromCallable<Any> {
            val query = DownloadManager.Query().setFilterById(l)
            val cursor = downloadManager?.query(query)
            var progress = 0
            // the percentage when the download is found, Unit otherwise
            if (cursor != null && cursor.moveToFirst()) {
                val bytesSoFar = cursor.getLong(cursor.column(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val totalBytes = cursor.getLong(cursor.column(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                // Success or failure ends the loop, but this cycle's value is still emitted first.
                if (cursor.isSuccessful || cursor.status == DownloadManager.STATUS_FAILED) {
                    retrieveProgress.set(false)
                }
                cursor.close()
                if (totalBytes != 0L) {
                    // For example, 512 of 2048 bytes gives 51200f / 2048 = 25. A total of zero
                    // leaves progress at 0.
                    progress = ((bytesSoFar * 100f) / totalBytes).toInt()
                }
                progress
            } else {
                Utils.p("Smth gone wrong :((((")
                cursor?.close()
                // A missing row, for example after the download was removed, also stops polling.
                retrieveProgress.set(false)
                Unit
            }
        }.subscribeOn(Schedulers.newThread())
            .delay(1, TimeUnit.SECONDS)
            .repeatUntil { !retrieveProgress.get() }
            .subscribe({ aLong ->
                if (aLong is Int) {
                    Utils.p("UpgradeActivity", "int: $aLong")
                    runOnUiThread {
                        val loadingTextView = this@UpgradeActivity.findViewById<AppCompatTextView>(R.id.loadingTextView);
                        loadingTextView.visibility = View.VISIBLE
                        loadingTextView.text = aLong.toString() + "%"
                        val loadingProgressBar =
                            this@UpgradeActivity.findViewById<ProgressBar>(R.id.loadingProgressBar);
                        // Animates from the bar's current value to the new percentage.
                        // setAutoCancel cancels a still-running animator on the same bar and
                        // property when this one starts.
                        val animation = ObjectAnimator.ofInt(
                            loadingProgressBar, "progress",
                            loadingProgressBar.progress, aLong.toInt()
                        );
                        animation.duration = 500 // 0.5 second

                        animation.setAutoCancel(true)
                        animation.interpolator = AccelerateDecelerateInterpolator()
                        animation.start()
                    }
                } else {
                    Utils.p("Subscribed to $l. progress: $aLong")
                }
            }, { throwable: Throwable -> throwable.printStackTrace() })
    }

    private val Cursor.isSuccessful: Boolean
        get() = this.status == DownloadManager.STATUS_SUCCESSFUL


    /**
     * getColumnIndex returns -1 when the column name is absent. intValue and status build on this
     * lookup.
     */
    fun Cursor.column(which: String) = getColumnIndex(which)

    fun Cursor.intValue(which: String) = getInt(column(which))

    private val Cursor.status: Int
        get() = intValue(DownloadManager.COLUMN_STATUS)

}
