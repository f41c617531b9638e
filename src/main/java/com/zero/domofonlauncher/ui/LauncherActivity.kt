/*
 * Acts as the device's home screen. onCreate disables the keyguard, inflates the view binding and
 * wires the buttons. When no schedule is saved, it also stores a default daily schedule and starts
 * LockScreenService in the foreground. Each resume starts EndlessService through actionOnService,
 * checks that this app is the default launcher, preloads slider images and hides the system UI;
 * onDestroy clears the image model's subscriptions and sends STOP to the service.
 * LauncherViewModel drives upgrade screens and toasts through LiveData observed in onCreate, while
 * the Home and Back keys are swallowed so the user cannot leave through them.
 */
package com.zero.domofonlauncher.ui

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import com.jakewharton.processphoenix.ProcessPhoenix
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.ActivityLauncher2Binding
import com.zero.domofonlauncher.service.Actions
import com.zero.domofonlauncher.service.EndlessService
import com.zero.domofonlauncher.service.ServiceState
import com.zero.domofonlauncher.service.getServiceState
import com.zero.domofonlauncher.ui.videopanellist.VideoPanelItemActivity
import com.zero.domofonlauncher.utils.BlockStatusBar
import com.zero.domofonlauncher.utils.LockScreenService
import com.zero.domofonlauncher.utils.disableKeyguard
import com.zero.domofonlauncher.utils.isAndroidGoEdition
import com.zero.domofonlauncher.utils.isInstallerGooglePlay
import com.zero.domofonlauncher.utils.isItNewVersion
import com.zero.domofonlauncher.utils.isMyLauncherDefault
import com.zero.domofonlauncher.utils.showSettingsDialog
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel
import com.zero.domofonlauncher.viewmodel.LauncherViewModel
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils.p
import dev.zero.application.hideSystemUI
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.network.models.LauncherScheduleItem
import dev.zero.application.setOrientation
import io.reactivex.Observable
import java.util.Calendar

class LauncherActivity : BaseLongPoolActivity() {

    /**
     * Both view models are scoped to this activity by viewModels(), created lazily on first access
     * and kept across configuration changes.
     */
    private val model: LauncherViewModel by viewModels()
    private val imagesModel: ImageSliderViewModel by viewModels()

    private lateinit var binding: ActivityLauncher2Binding

    /**
     * Result launchers are field initializers because they must be registered before the activity
     * reaches STARTED; this one only logs the result on RESULT_OK.
     */
    private val resultAdminDevicePermission =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                p(TAG, result.toString())
            }
        }

    private val resultOverlayPermission =
        registerForActivityResult(StartActivityForResult()) {
            if(it.resultCode == RESULT_OK){
            }
        }

    /**
     * Callback for the exact-alarm settings screen; it logs only when that screen returns
     * RESULT_OK.
     */
    private val resultScheduleExactPermission = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            p(TAG, "resultScheduleExactPermission")
        }
    }

    /**
     * Does nothing below API 31 (S) or when AlarmManager is unavailable. Otherwise it opens the
     * exact-alarm grant screen only while canScheduleExactAlarms is false, so each new onCreate
     * prompts again until the permission is granted.
     */
    private fun requestScheduleExactPermission(activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = activity.getSystemService<AlarmManager>()
            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                Intent().apply {
                    action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                    resultScheduleExactPermission.launch(this)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(LIFE_TAG, "onCreate()")

        // Typed keys that nothing else handles start a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL)

        disableKeyguard()

        // The binding is inflated and set as the content view before the setUp helpers run,
        // because they look up views with findViewById or through the binding.
        super.onCreate(savedInstanceState)
        binding = ActivityLauncher2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        Log.d(TAG, "getIntent(): $intent")

        Config.setLoggedByQR(true)

        setUpViewVisibility()
        setUpClickListeners()
        setUpVersion()
        setupDefaultSchedule()

        // pair.first holds the upgrade data and pair.second the isManual flag. Debug data always
        // opens UpgradeActivity. Otherwise the activity opens only when isItNewVersion accepts
        // versionCode, and the no-updates toast appears only for a manual check, such as a tap on
        // checkUpgradeBtn.
        model.upgradeLiveData.observe(this){ pair ->
            val data = pair.first
            if(data.debug){
                startActivity(UpgradeActivity.newIntent(this, data))
            } else {
                val isNewVersion = isItNewVersion(data.versionCode)
                if(isNewVersion){
                    startActivity(UpgradeActivity.newIntent(this, data))
                } else {
                    val isManual = pair.second
                    if(isManual){
                        Handler(Looper.getMainLooper()).post{
                            Toast.makeText(this,"Обновлений нет", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        // Each emitted message is shown as a short toast.
        model.showMessage.observe(this) { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

        p(TAG, "user ID: ${Config.getUserId()}")
        // LockScreenService is started as a foreground service on every onCreate, not only the
        // first.
        ContextCompat.startForegroundService(this, Intent(this, LockScreenService::class.java))


        isActive = true
        // The exact-alarm prompt runs after setup. The default uncaught-exception handler
        // installed next replaces any earlier one, so crashes are not passed on to it.
        requestScheduleExactPermission(this)
        // Restart the whole process on any uncaught crash
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            ProcessPhoenix.triggerRebirth(this)
        }
    }

    /**
     * Runs only when no schedule list is saved and the photo frame is not set to always show. It
     * saves one enabled item covering all values 1 through 7, from 08:00:00 to 21:00:00 today.
     * Calendar.getInstance() keeps today's date and the current millisecond, which is not reset.
     * For example, a call at 14:35:12.345 yields start = 08:00:00.345 and end = 21:00:00.345 of
     * that day, as epoch milliseconds.
     */
    private fun setupDefaultSchedule() {
        val scheduleList = Config.getScheduleList()

        if (scheduleList.isNullOrEmpty() && !Config.isAlwaysShowPhotoFrame()) {
            val start = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 8)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            val end = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 21)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }.timeInMillis

            val days = listOf(1, 2, 3, 4, 5, 6, 7)

            val defaultSchedule = LauncherScheduleItem(
                enabled = true,
                start = start,
                end = end,
                dow = days
            )

            Config.saveSchedule(defaultSchedule)
        }
    }

    /**
     * A STOP is dropped when getServiceState already reports STOPPED; START is always sent. The
     * enum name becomes the intent action that EndlessService receives.
     */
    private fun actionOnService(action: Actions) {
        if (getServiceState(this) == ServiceState.STOPPED && action == Actions.STOP) return
        Intent(this, EndlessService::class.java).also {
            it.action = action.name
            // From API 26 the service must be started with startForegroundService and must then
            // call startForeground promptly. The return leaves the whole function, so the plain
            // startService path runs only below API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                EndlessService.log("Starting the service in >=26 Mode")
                ContextCompat.startForegroundService(this, it)
                return
            }
            EndlessService.log("Starting the service in < 26 Mode")
            startService(it)
        }
    }

    /**
     * This fires on any focus loss, including dialogs or other activities gaining focus, not just
     * the status bar being pulled. A new BlockStatusBar is built on each loss, only on API 26 and
     * up.
     */
    @SuppressLint("WrongConstant")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hasFocus) {
                // Collapse the status bar panel as soon as it gets pulled down
                BlockStatusBar(this, false).apply {
                    collapseNow()
                }
            }
        }
    }

    /**
     * Runs on every return to the foreground.
     */
    override fun onResume() {
        Log.d(LIFE_TAG, "onResume()")
        super.onResume()

        p(TAG, "Contract ID: ${Config.getContractId()}")

        // START is re-sent on each resume, so the service is started again if it was stopped.
        actionOnService(Actions.START)

        // The dialog reappears on every resume for as long as this app is not the default
        // launcher.
        LogCollector.write("~~~ LAUNCHER_SETTINGS","is default launcher 0: ${isMyLauncherDefault()}")
        if(!isMyLauncherDefault()){
            showSettingsDialog()
        }

        // An empty OAuth token in Config means only public resources are preloaded; any token
        // switches to preloadResources.
        if(Config.getYandexOAuthToken().isEmpty()){
            imagesModel.preloadPublicResources()
        } else {
            imagesModel.preloadResources()
        }

        // The system UI is hidden again on each resume, using rootLayout as the view.
        hideSystemUI(window, findViewById<ConstraintLayout>(R.id.rootLayout))
    }

    override fun onPause() {
        Log.d(LIFE_TAG, "onPause()")
        super.onPause()
    }

    override fun onStop() {
        Log.d(LIFE_TAG, "onStop()")
        super.onStop()
    }

    /**
     * The image subscriptions are cleared first, then STOP is sent; actionOnService ignores that
     * STOP if the service is already stopped.
     */
    override fun onDestroy() {
        Log.d(LIFE_TAG, "onDestroy()")
        Log.d("ScreenSaver_DEBUG", "LauncherActivity onDestroy()")
        super.onDestroy()

        imagesModel.clearDisposable()

        actionOnService(Actions.STOP)

        isActive = false
    }

    /**
     * Left empty so that Back never finishes this activity.
     */
    override fun onBackPressed() {
    }

    /**
     * HOME and BACK are consumed on both ACTION_DOWN and ACTION_UP by returning true, so super
     * never sees them, whether or not the event is cancelled. Every other key and action goes to
     * super. Whether KEYCODE_HOME reaches this method at all is up to the system.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> when (event.keyCode) {

                KeyEvent.KEYCODE_HOME -> return true
                KeyEvent.KEYCODE_BACK -> return true

            }

            KeyEvent.ACTION_UP -> when (event.keyCode) {

                KeyEvent.KEYCODE_HOME -> {
                    if (event.isCanceled) {

                    } else {

                    }
                    return true
                }
                KeyEvent.KEYCODE_BACK -> {
                    if (event.isCanceled) {

                    } else {

                    }
                    return true
                }

            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Fills versionText from this package's own versionName and versionCode through the
     * app_version string. If NameNotFoundException is thrown, only the stack trace is printed and
     * the text keeps its layout value.
     */
    private fun setUpVersion() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val versionCode = pInfo.versionCode
            findViewById<TextView>(R.id.versionText).text = getString(R.string.app_version, version, versionCode.toString())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * rotateScreenBtn is made visible only on Go edition devices; elsewhere it keeps its layout
     * visibility.
     */
    private fun setUpViewVisibility() {
        if (isAndroidGoEdition()) {
            findViewById<AppCompatTextView>(R.id.rotateScreenBtn).visibility = View.VISIBLE
        }
    }

    /**
     * Flattens devices and their panels into one entry per panel. For example, two devices with 2
     * and 1 panels yield 3 entries, while a null devices or panels list adds nothing. A null
     * deviceId, sip, panel field or contract id throws NullPointerException through !!.
     */
    private fun getVideoData(contract: Contract): ArrayList<ContractVideoPanelData> {
        val list = arrayListOf<ContractVideoPanelData>()
        contract.devices?.forEach { device ->
            device.panels?.forEach { panel ->
                p(TAG, "${panel.field} # ${panel.number}")
                list.add(
                    ContractVideoPanelData(
                        device.deviceId!!,
                        device.sip!!,
                        panel.field!!,
                        panel.field!!,
                        contract.id!!,
                        contract.readableAddress,
                        contract.number
                    )
                )
            }
        }
        return list
    }

    /**
     * Every listener logs its button name with p; most then start an intent flagged
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private fun setUpClickListeners() {
        binding.videoStreamBtn.setOnClickListener {
            p(TAG, "videoStreamBtn")

            // No scheduler is set, so the Realm lookup and any activity launch happen
            // synchronously on the click's thread. Exceptions thrown in the success lambda, such
            // as a !! failure in getVideoData or a missing target activity, go to the error lambda
            // and are only printed.
            Observable.just(RealmHelper.getContractById(this, Config.getContractId()))
                .subscribe({ contract ->
                    val videoPanelData = getVideoData(contract)
                    // Zero panels shows a no-camera toast. Exactly one panel opens the archive
                    // action directly. Two or more open VideoPanelItemActivity with the full list
                    // and the contract address.
                    when (videoPanelData.size) {
                        0 -> {
                            Toast.makeText(this, "Камеры нет", Toast.LENGTH_SHORT).show()
                        }
                        1 -> {
                            val contractId = videoPanelData[0].contractId
                            val deviceId = videoPanelData[0].deviceId
                            val sip = videoPanelData[0].sip
                            val panelNumber = videoPanelData[0].panelField
                            val panelField = videoPanelData[0].panelField
                            val number = contract.number
                            val address = contract.readableAddress
                            // The single entry is rebuilt, taking number and address from the
                            // contract itself.
                            ContractVideoPanelData(
                                contractId = contractId,
                                deviceId = deviceId,
                                panelName = panelNumber,
                                panelField = panelField,
                                number = number,
                                address = address,
                                sip = sip
                            ).also {
                                // The target is resolved only by this action string, with the
                                // panel data as the VIDEO_PANEL_DATA_KEY extra. If no activity
                                // handles the action, startActivity throws
                                // ActivityNotFoundException, which lands in the error lambda.
                                Intent("com.example.default.VideoArchiveActivityAction").apply {
                                    this.putExtra("VIDEO_PANEL_DATA_KEY", it)
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(this)
                                }
                            }
                        }
                        else -> {
                            val address = contract.readableAddress
                            VideoPanelItemActivity.newIntent(this, address, videoPanelData).apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(this)
                            }
                        }
                    }
                }, { it.printStackTrace() })
        }

        binding.rotateScreenBtn.setOnClickListener {
            p(TAG, "rotateScreenBtn")

            // A missing ACCELEROMETER_ROTATION setting reads as 0, and only the value 1 counts as
            // auto-rotation on. Otherwise a toast asks the user to enable it and the display
            // settings screen opens.
            val isAutoRotation =
                Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

            if (isAutoRotation) {
                setOrientation()
            } else {
                Toast.makeText(applicationContext, "Включите авто-поворот экрана", Toast.LENGTH_SHORT).show()
                Intent(Settings.ACTION_DISPLAY_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(this)
                }
            }
        }

        binding.openSettings.setOnClickListener {
            p(TAG, "openSettings")

            Intent(Settings.ACTION_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
        }

        binding.deleteApp.setOnClickListener {
            p(TAG, "deleteApp")

            // ACTION_DELETE with a package URI opens the system uninstall prompt for the package
            // named in the URI, which need not be this app.
            val intent = Intent(Intent.ACTION_DELETE)
            intent.data = Uri.parse("package:ru.dordedor.domofon.prodomofon")
            startActivity(intent)
        }

        binding.photoSliderBtn.setOnClickListener {
            p(TAG, "photoSliderBtn")

            ImageSliderActivity.createIntent(this).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
        }

        binding.infoBtn.setOnClickListener {
            p(TAG, "infoBtn")

            Intent(this, SimpleWebViewActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
        }

        binding.proDomofonBtn.setOnClickListener {
            p(TAG, "proDomofonBtn")

            // The target is found only by this action string; no component is named.
            Intent("com.example.counter.MainActivityAction").apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
        }

        // checkUpgradeBtn is shown only when isInstallerGooglePlay is false, but its listener is
        // set either way. Each tap calls getUpgradeJson, and the result comes back through
        // upgradeLiveData as a manual check.
        if (!isInstallerGooglePlay()) {
            binding.checkUpgradeBtn.visibility = View.VISIBLE
        }

        binding.checkUpgradeBtn.setOnClickListener {
            p(TAG, "checkUpgradeBtn")

            model.getUpgradeJson()
        }

        binding.browserLayout.setOnClickListener {
            p(TAG, "browserLayout")

            // The page opens in whatever app handles ACTION_VIEW for a web URI.
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://www.google.com")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(this)
            }
        }
    }

    companion object {
        private const val TAG = "LauncherActivityTag"
        private const val LIFE_TAG = "LauncherActivityLife"

        /**
         * Lives in the companion, so it is shared by every instance in the process. It is set true
         * near the end of onCreate and false in onDestroy; when instances overlap, the first one
         * destroyed clears it.
         */
        private var isActive = false
    }
}
