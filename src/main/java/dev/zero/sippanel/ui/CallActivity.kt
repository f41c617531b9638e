/*
 * Runs the incoming-call screen. It wakes and unlocks the display, asks for the microphone
 * permission, and only after that is granted builds the SipPresenter and SIP connection from the
 * SipPayload intent extra, wires the call buttons and loads the photos, banner and background.
 * Taps go to the presenter (accept, reject, open door) and to SipConnectionHandler, and the
 * presenter answers through the SipView callbacks such as finishActivity and justStopCall. A
 * 60-second timer and onStop both hang up. In QR-login mode the screen animates swaps between
 * video and photos, obeys long_pool_action broadcasts, and delays closing by 5 seconds.
 */
package dev.zero.sippanel.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener

import dev.zero.application.Config
import dev.zero.application.MultimediaDirectories
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.hideSystemUI
import dev.zero.application.isTablet
import dev.zero.application.setMargins
import dev.zero.application.setMarginsAnimation
import dev.zero.application.setOrientation
import dev.zero.application.showSystemUI
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.SipPayload
import dev.zero.decoder.DecoderHandler
import dev.zero.io.DialogManager
import dev.zero.sippanel.CallStateModel
import dev.zero.sippanel.FetchConfig
import dev.zero.sippanel.MySipBroadcastEventReceiver
import dev.zero.sippanel.NotificationHelper
import dev.zero.sippanel.R
import dev.zero.sippanel.RingtoneHelper
import dev.zero.sippanel.SipConnectionHandler
import dev.zero.sippanel.databinding.ActivityCallBinding
import dev.zero.sippanel.presentation.SipPresenter
import dev.zero.sippanel.presentation.SipView
import dev.zero.sippanel.ui.animation.bounce

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.net.URL

class CallActivity : AppCompatActivity(), SipView, SensorEventListener {

    /**
     * Set in onCreate before any other code touches a view; the listeners, timers and receivers
     * all reach the views through it.
     */
    lateinit var binding: ActivityCallBinding

    /**
     * Registered with the application context only after RECORD_AUDIO is granted, then passed to
     * SipConnectionHandler; onDestroy unregisters it.
     */
    private val eventReceiver = MySipBroadcastEventReceiver()
    private val sipConnectionHandler = SipConnectionHandler()
    private val pagerAdapter = ImagesPagerAdapter(supportFragmentManager)

    /**
     * Created only when buildUrl returns a non-empty URL; openVideoStream destroys any earlier
     * instance before replacing it.
     */
    private var decoderHandler: DecoderHandler? = null
    private var presenter: SipPresenter? = null
    private var sipPayload: SipPayload? = null
    /**
     * Hang-up timer from runStopCallTimer; it is replaced, not stacked, each time that method
     * runs.
     */
    private var timer: Timer? = null
    /**
     * Delayed-finish timer used only in QR mode by finishActivity (5 s) and the play30seconds
     * action (30 s); each use cancels the previous one.
     */
    private var sipTimer: Timer? = null
    /**
     * Main-thread handler used only to turn the open-door icon back to grey.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Stays null until configureDefaults, so the sensor calls in onResume and onPause do nothing
     * before the permission is granted.
     */
    private var sensorManager: SensorManager? = null
    private var proximity: Sensor? = null

    /**
     * Set by the play30seconds action so a later finishActivity callback cannot cut that 30-second
     * window short.
     */
    private var disableFinishActivityMethod = false

    private var popup: PopupWindow? = null

    /**
     * Inset margins for the small container in toggleViews: 16 dp to the side and 102 dp from the
     * top, converted to pixels once.
     */
    private val marginHorizontal = Utils.dpToPx(16)
    private val marginTop = Utils.dpToPx(102)

    /**
     * True until finishActivity has scheduled its delayed finish once; after that, further
     * finishActivity calls in QR mode do nothing.
     */
    private var isStopSIPConnection = true
    /**
     * Starts false; the first toggleViews call from setupAnimations flips it to true after showing
     * the video full size.
     */
    private var isTextureViewExpanded: Boolean = false
    /**
     * Read once when the activity is built, so every QR-mode branch in this class sees the same
     * value for the life of the screen.
     */
    private val isLoggedByQR = Config.isLoggedByQR()

    /**
     * These lateinit animations are loaded only in QR mode by setupAnimations; toggleViews is the
     * only reader and runs only after that load.
     */
    private lateinit var expandAnimation: Animation
    private lateinit var collapseAnimation: Animation
    private lateinit var marginAnimation: Animation

    private lateinit var expandAnimation2: Animation
    private lateinit var collapseAnimation2: Animation
    private lateinit var marginAnimation2: Animation

    private var isSpeakerModeEnabled = false

    /**
     * The reject button does the same hang-up as the timeout and onStop paths.
     */
    private val onRejectCallClickListener = View.OnClickListener {
        stopCall()
    }

    private val onBeginVideoClickListener = View.OnClickListener {
        Utils.p("CALL_ACTIVITY_DEBUG", "begin video click # sLoggedByQR: $isLoggedByQR")

        // In QR mode the photo container stays visible next to the video; otherwise updateVideoUI
        // hides it.
        if (isLoggedByQR) {
            updateVideoUI(openRemoteLong = false)
        } else {
            updateVideoUI()
        }
    }

    private val onSpeakerClickListener = View.OnClickListener {
        // After the call is accepted this toggles the speakerphone. Before that it controls the
        // ringtone instead, and the icon is chosen from the state before triggerRingtone runs:
        // grey if the tone was playing, green if not.
        if (sipConnectionHandler.isCallAccepted) {
            isSpeakerModeEnabled = !isSpeakerModeEnabled
            binding.ivSpeaker.bounce(if (isSpeakerModeEnabled) R.drawable.ic_call_sound_green else R.drawable.ic_call_sound_grey)
            setSpeakerOn(isSpeakerModeEnabled)
        } else {
            binding.ivSpeaker.bounce(if (RingtoneHelper.isPlaying()) R.drawable.ic_call_sound_grey else R.drawable.ic_call_sound_green)
            RingtoneHelper.triggerRingtone(this)
        }
    }

    private val onOpenDoorClickListener = View.OnClickListener {
        // The icon turns green and goes back to grey after 5 seconds. Clearing the handler first
        // drops any earlier revert, so tapping at 0 s and 3 s turns it grey at 8 s, not 5 s.
        binding.ivOpenDoor.bounce(R.drawable.ic_call_open_door_green)

        val r = Runnable {
            binding.ivOpenDoor.setImageResource(R.drawable.ic_call_open_door_grey)
        }
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(r, TimeUnit.SECONDS.toMillis(5))

        Utils.showToast(this, R.string.opening_goor)

        // During an accepted call the door opens through the presenter's normal path; before
        // acceptance openDoorSilent is used, whose success callback stops the ringtone and offers
        // to end the call.
        if (sipConnectionHandler.isCallAccepted) {
            presenter?.openDoor()
        } else {
            openDoorSilent()
        }
    }

    private val onAcceptCallClickListener = View.OnClickListener {
        // The isCallAccepted guard makes accepting happen only once, so repeated taps cannot
        // accept again or restart the timer.
        if (!sipConnectionHandler.isCallAccepted) {
            binding.ivSpeaker.visibility = View.VISIBLE

            // Tablets start an accepted call on the speaker and phones on the earpiece, with the
            // speaker icon and speaker state kept in step.
            if (isTablet()) {
                binding.ivSpeaker.setImageResource(R.drawable.ic_call_sound_green)
                setSpeakerOn(true)
            } else {
                binding.ivSpeaker.setImageResource(R.drawable.ic_call_sound_grey)
                setSpeakerOn(false)
            }

            binding.ivAcceptCall.bounce(R.drawable.ic_call_pick_up_green)
            RingtoneHelper.stopPlaying(this)

            // isCallAccepted changes what the speaker and open-door buttons do from here on.
            presenter?.acceptCall()
            sipConnectionHandler.isCallAccepted = true

            // Restarts the 60-second hang-up count from the moment of acceptance; a call accepted
            // 20 s after setup now ends at about 80 s.
            runStopCallTimer()
        }
    }

    /**
     * Arrow buttons move one page with smooth scrolling; onPhotoPageChangeListener then hides the
     * arrow that has no page beyond it.
     */
    private val onLeftSlideClickListener = View.OnClickListener {
        binding.vpPhotos.setCurrentItem(binding.vpPhotos.currentItem - 1, true)
    }

    private val onRightSlideClickListener = View.OnClickListener {
        binding.vpPhotos.setCurrentItem(binding.vpPhotos.currentItem + 1, true)
    }

    private val onPhotoPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

        // With three images, page 0 hides the left arrow, page 2 hides the right one, and page 1
        // shows both.
        override fun onPageSelected(position: Int) {
            if (position == 0) {
                binding.ibLeftSlide.visibility = View.INVISIBLE
            } else {
                binding.ibLeftSlide.visibility = View.VISIBLE
            }
            if (position == sipPayload?.imagesList?.size!! - 1) {
                binding.ibRightSlide.visibility = View.INVISIBLE
            } else {
                binding.ibRightSlide.visibility = View.VISIBLE
            }
        }

        override fun onPageScrollStateChanged(i: Int) {}
    }

    /**
     * Registered only in QR mode on the local broadcast action LONG_POOL_ACTION. It reads the
     * long_pool_action extra and handles it on the UI thread because it changes views and timers;
     * a missing extra is ignored.
     */
    private val longPoolReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            runOnUiThread {
                val action = intent.getStringExtra("long_pool_action")

                LogCollector.write("~~~ VIDEO_HEADSET_UP", "longPoolReceiver # action: $action")

                action?.let { s -> handleLongPoolAction(s) }
            }
        }
    }

    /**
     * Loads the scale animations and runs toggleViews once, which starts the screen with the video
     * full size and the photos inset.
     */
    private fun setupAnimations() {
        expandAnimation = AnimationUtils.loadAnimation(this, R.anim.expand_anim)
        expandAnimation2 = AnimationUtils.loadAnimation(this, R.anim.expand_anim_2)
        collapseAnimation = AnimationUtils.loadAnimation(this, R.anim.collapse_anim)
        collapseAnimation2 = AnimationUtils.loadAnimation(this, R.anim.collapse_anim_2)
        toggleViews()
    }

    /**
     * Swaps which container fills the screen and which sits inset at the top. Each container gets
     * an AnimationSet of a scale and a margin animation with fillAfter set, so the end state stays
     * after the animation. The inset container is the only clickable one, and tapping it calls
     * this method again. The flag flips at the end, so calls alternate between the two branches.
     */
    private fun toggleViews() {
        // Clearing the running animations first lets a quick second tap start from the current
        // views and not pile on top of an unfinished swap.
        binding.videoContainer.clearAnimation()
        binding.imagesContainer.clearAnimation()

        // In this branch the video shrinks into the inset and the photos expand to zero margins.
        if (isTextureViewExpanded) {
            // The z-order swap waits 200 ms, so the view that becomes the inset is raised while
            // the animations are already running.
            Handler(Looper.getMainLooper()).postDelayed({
                binding.videoContainer.translationZ = 1F
                binding.imagesContainer.translationZ = 0F
            }, 200)

            marginAnimation = binding.videoContainer.setMarginsAnimation(marginHorizontal, marginTop)
            marginAnimation2 = binding.imagesContainer.setMarginsAnimation(0, 0, 0, 0)

            AnimationSet(false).apply {
                fillAfter = true
                addAnimation(collapseAnimation2)
                addAnimation(marginAnimation)
                binding.videoContainer.startAnimation(this)
            }

            AnimationSet(false).apply {
                fillAfter = true
                addAnimation(expandAnimation)
                addAnimation(marginAnimation2)
                binding.imagesContainer.startAnimation(this)
            }

            binding.imagesContainer.setOnClickListener(null)
            binding.imagesContainer.isClickable = false

            binding.videoContainer.isClickable = true
            binding.videoContainer.setOnClickListener {
                toggleViews()
            }
        } else {
            // In this branch the video expands to zero margins and the photos shrink into the top
            // inset.
            Handler(Looper.getMainLooper()).postDelayed({
                binding.imagesContainer.translationZ = 1F
                binding.videoContainer.translationZ = 0F
            }, 200)

            marginAnimation = binding.videoContainer.setMarginsAnimation(0, 0, 0, 0)
            marginAnimation2 = binding.imagesContainer.setMarginsAnimation(top = marginTop, right = marginHorizontal)

            AnimationSet(false).apply {
                fillAfter = true
                addAnimation(expandAnimation2)
                addAnimation(marginAnimation)
                binding.videoContainer.startAnimation(this)
            }

            AnimationSet(false).apply {
                fillAfter = true
                addAnimation(collapseAnimation)
                addAnimation(marginAnimation2)
                binding.imagesContainer.startAnimation(this)
            }

            binding.videoContainer.setOnClickListener(null)
            binding.videoContainer.isClickable = false

            binding.imagesContainer.isClickable = true
            binding.imagesContainer.setOnClickListener {
                toggleViews()
            }
        }

        isTextureViewExpanded = !isTextureViewExpanded
    }

    /**
     * The call setup in configureDefaults runs only from the granted callback, so the screen stays
     * without presenter or listeners until RECORD_AUDIO is granted.
     */
    @SuppressLint("CheckResult")
    private fun setupPermissionsRequest() {
        LogCollector.write("~~~ INCOMING_CALL","Старт запроса разрешений...")
        Utils.p("CALL_ACTIVITY_DEBUG", "setupPermissionsRequest() -- body")
        val dialogPermissionListener = DialogOnDeniedPermissionListener.Builder
                .withContext(this)
                .withTitle(R.string.attention)
                .withMessage(R.string.permission_microphone_rational)
                .withButtonText(R.string.ok_btn)
                .build()


        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                Utils.p("CALL_ACTIVITY_DEBUG", "Permission for RECORD_AUDIO was granted by user")
                LogCollector.write("~~~ INCOMING_CALL","Пользователь дал все разрешения")
                eventReceiver.register(applicationContext)
                configureDefaults()
            }

            // A permanent denial leads to the settings dialog. A plain denial shows the
            // explanation dialog again without a token, so its OK button only closes it.
            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                if (response?.isPermanentlyDenied == true) {
                    LogCollector.write("~~~ INCOMING_CALL","Пользователь бесповоротно отклонил разрешения")
                    Utils.p("CALL_ACTIVITY_DEBUG", "Permission for RECORD_AUDIO was PERMANENTLY denied by user")
                    showPermissionPermanentlyDialog()
                } else {
                    LogCollector.write("~~~ INCOMING_CALL","Пользователь отклонил разрешения")
                    Utils.p("CALL_ACTIVITY_DEBUG", "Permission for RECORD_AUDIO was denied by user")
                    showPermissionDialog()
                }
            }

            // Passing the token lets the dialog's OK button continue the pending Dexter request.
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                showPermissionDialog(token)
                LogCollector.write("~~~ INCOMING_CALL","Вызван диалог поясняющий зачем нужны разрешения")
                Utils.p("CALL_ACTIVITY_DEBUG", "RECORD_AUDIO. Permission rationale should be shown.")
            }
        }

        // On a request error the ringtone is stopped so it does not keep ringing on a screen that
        // cannot proceed.
        val errorListener = PermissionRequestErrorListener {
            LogCollector.write("~~~ INCOMING_CALL","Ошибка запроса разрешений. name: ${it.name} # ordinal: ${it.ordinal}")
            RingtoneHelper.stopPlaying(this@CallActivity)
            Utils.p("CALL_ACTIVITY_DEBUG", "RECORD_AUDIO Permission Error: name: ${it.name} # ordinal: ${it.ordinal}")
        }

        Dexter.withContext(this)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(permissionListener)
                .withErrorListener(errorListener)
                .check()
    }

    /**
     * Shows the microphone explanation after a 1-second delay on the main thread. When a token is
     * given, OK calls continuePermissionRequest before dismissing.
     */
    private fun showPermissionDialog(token: PermissionToken? = null) {
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                DialogManager.Instance.showErrorDialog(this,
                        R.string.attention,
                        R.string.permission_microphone_rational,
                        R.string.ok_btn) { dialog, _ ->
                    token?.continuePermissionRequest()
                    dialog.dismiss()
                }
            }
        }, 1_000)
    }

    /**
     * Skipped when the window has no focus; otherwise its button opens the app permission
     * settings.
     */
    private fun showPermissionPermanentlyDialog() {
        if (!hasWindowFocus()) return
        runOnUiThread {
            DialogManager.Instance.showErrorDialog(this,
                    R.string.attention,
                    R.string.permission_microphone_rational,
                    R.string.settings) { dialog, _ ->
                openAppPermissionsSettings()
                dialog.dismiss()
            }
        }
    }

    private fun openAppPermissionsSettings() {
        Utils.openAppPermissionsSettings(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate so the screen stays on from the first frame of the call
        // screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        LogCollector.write("~~~ INCOMING_CALL","Старт экрана звонка...")

        // Wakes the device and shows over the lock screen before the content is set.
        setScreenTurnOnWhenLocked()
        NotificationHelper.cancel(this)

        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setOrientation(Config.getLauncherRotationAngle())

        // Only QR mode uses the animated swap; otherwise the photo container is simply given zero
        // margins.
        if (isLoggedByQR) {
           setupAnimations()
        } else {
            binding.imagesContainer.setMargins(0, 0, 0, 0)
        }

        Utils.p("CALL_ACTIVITY_DEBUG", "setupPermissionsRequest() -- start")
        setupPermissionsRequest()
        Utils.p("CALL_ACTIVITY_DEBUG", "setupPermissionsRequest() -- end")

        LogCollector.write("~~~ VIDEO_HEADSET_UP", "logged by qr code: ${Config.isLoggedByQR()}")

        // The receiver is registered only in QR mode, and onDestroy unregisters it under the same
        // condition.
        if (isLoggedByQR) {
            LogCollector.write("~~~ VIDEO_HEADSET_UP", "try to register LongPoolReceiver")
            LocalBroadcastManager.getInstance(this).registerReceiver(
                longPoolReceiver,
                IntentFilter("LONG_POOL_ACTION")
            )
        }

        // The payload is read here so buildUrl has a stream URL for this first openVideoStream,
        // before any permission result. configureDefaults reads it again.
        sipPayload = intent?.getSerializableExtra("SIP_PAYLOAD_KEY") as? SipPayload
        openVideoStream()
    }

    override fun onResume() {
        super.onResume()
        Utils.p("CALL_ACTIVITY_DEBUG", "onResume()")
        // Proximity listening follows the resumed state; sensorManager and proximity are set only
        // in configureDefaults.
        sensorManager?.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onPause() {
        super.onPause()
        Utils.p("CALL_ACTIVITY_DEBUG", "onPause()")
        sensorManager?.unregisterListener(this)
    }

    override fun onStop() {
        super.onStop()

        // Leaving the foreground hangs up and rejects the call, so the call does not go on behind
        // another screen.
        stopCall()
    }

    override fun onDestroy() {
        Utils.p("CALL_ACTIVITY_DEBUG", "onDestroy()")

        // The receiver is registered only after the permission grant, so an
        // IllegalArgumentException is logged here and teardown goes on.
        try {
            eventReceiver.unregister(applicationContext)
        } catch (e: IllegalArgumentException) {
            Utils.e(e)
        }
        sipConnectionHandler.onDestroy(this)
        presenter?.detachView()

        LogCollector.write("~~~ INCOMING_CALL","Экран звонка закрыт")
        CallStateModel.changeCallState(true)

        // Loading about:blank replaces the stream page in the container WebView as the screen goes
        // away.
        findViewById<WebView>(R.id.wvContainer).loadUrl("about:blank")

        decoderHandler?.onDestroy()
        timer?.cancel()

        super.onDestroy()

        if (isLoggedByQR) {
            LogCollector.write("~~~ VIDEO_HEADSET_UP", "try to unregister LongPoolReceiver")
            LocalBroadcastManager.getInstance(this).unregisterReceiver(longPoolReceiver)
        }
    }

    override fun showAcceptCallFailure() {
        Utils.showToast(this, R.string.error_accept_call)
    }

    /**
     * Presenter callback for ending the screen. Outside QR mode it finishes at once. In QR mode,
     * the first call opens the video if it is not already open, hides the buttons and finishes 5
     * seconds later on the UI thread; later calls, or any call after play30seconds, return early.
     */
    override fun finishActivity() {
        Utils.p("CALL_ACTIVITY_DEBUG", "finishActivity()")

        if (isLoggedByQR) {
            LogCollector.write("~~~ VIDEO_HEADSET_UP", "finishActivity()")

            if (disableFinishActivityMethod) return

            if (isStopSIPConnection) {
                LogCollector.write("~~~ VIDEO_HEADSET_UP", "prepare sipTimer and views")

                if (binding.ivBeginVideo.isEnabled) {
                    LogCollector.write("~~~ VIDEO_HEADSET_UP", "open video stream")
                    updateVideoUI()
                }

                binding.llButtons.visibility = View.INVISIBLE

                sipTimer?.cancel()

                sipTimer = Timer().apply {
                    schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                LogCollector.write("~~~ VIDEO_HEADSET_UP", "call sipTimer and finish activity")
                                finish()
                            }
                        }
                    }, 5_000)
                }

                isStopSIPConnection = false
            }
        } else {
            this@CallActivity.finish()
        }
    }

    override fun showOpenDoorFailure() {
        Utils.showToast(this, R.string.error_open_door)
    }

    /**
     * The door opened before acceptance, so the ringtone stops, and closing the alert runs the
     * normal hang-up through stopCall.
     */
    override fun onOpenDoorSilentSuccess() {
        RingtoneHelper.stopPlaying(this)

        DialogManager.Instance
                .showAlert(this,
                        getString(R.string.success),
                        getString(R.string.door_opeden_go_in)
                ) { _, _ ->
                    stopCall()
                }
    }

    /**
     * Stops the ringtone and hangs up locally without presenter.rejectCall, then goes through
     * finishActivity, so the QR-mode delay still applies.
     */
    override fun justStopCall() {
        Utils.p("justStopCall() in activity")

        RingtoneHelper.stopPlaying(this)
        sipConnectionHandler.hangUpCall(this)
        finishActivity()
    }

    /**
     * Runs only after RECORD_AUDIO is granted. With a payload, it builds the presenter, attaches
     * this view and hands both to SipConnectionHandler. The listeners, pager, banner, background,
     * sensor and hang-up timer are set up even when the payload is null.
     */
    private fun configureDefaults() {
        sipPayload = intent?.getSerializableExtra("SIP_PAYLOAD_KEY") as? SipPayload

        sipPayload?.let { payload ->
            val socketUri: String = payload.socketUri.replace("http://", "https://", false)
            val room = payload.room
            val user = payload.user
            val callId = payload.callId

            presenter = SipPresenter(socketUri,
                    room,
                    user,
                    callId,
                    MultimediaDirectories.getPhotoDirectory(application),
                    FetchConfig(application).fetch).also { it.attachView(this) }

            // The presenter has just been assigned in this block, so the non-null assertion holds
            // here.
            sipConnectionHandler.prepareSipConnectionManager(this, payload, eventReceiver, presenter!!)

            Utils.p("CALL_ACTIVITY_DEBUG", "SipPayload: $payload")

            binding.tvAddress.text = payload.address
            presenter?.loadPhoto(payload.callId)
        }

        setListeners()
        setupPhotosViewPager()
        setupBanner()
        setupBackground()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        proximity = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)

        // Starts the 60-second hang-up count for an unanswered call; accepting restarts it.
        runStopCallTimer()

        // QR mode opens the video at once, keeping the photos visible, and rebuilds the stream now
        // that the permission is granted.
        if (isLoggedByQR) {
            updateVideoUI(openRemoteLong = false)
            openVideoStream()
        }
    }

    private fun setListeners() {
        binding.ivRejectCall.setOnClickListener(onRejectCallClickListener)
        binding.ivBeginVideo.setOnClickListener(onBeginVideoClickListener)
        binding.ivSpeaker.setOnClickListener(onSpeakerClickListener)
        binding.ivOpenDoor.setOnClickListener(onOpenDoorClickListener)
        binding.ivAcceptCall.setOnClickListener(onAcceptCallClickListener)
        binding.ibLeftSlide.setOnClickListener(onLeftSlideClickListener)
        binding.ibRightSlide.setOnClickListener(onRightSlideClickListener)
        binding.vpPhotos.addOnPageChangeListener(onPhotoPageChangeListener)
    }

    /**
     * API 27 and later use the activity methods and ask the keyguard to dismiss. Older versions
     * use the equivalent window flags.
     */
    private fun setScreenTurnOnWhenLocked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback(){
                override fun onDismissSucceeded() {
                    super.onDismissSucceeded()
                    Utils.p("CALL_ACTIVITY_DEBUG", "KeyguardManager.KeyguardDismissCallback # onDismissSucceeded")
                }
            })
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    /**
     * Nothing is set up when the payload has no image list. offscreenPageLimit 3 keeps up to three
     * pages on each side of the current one alive.
     */
    private fun setupPhotosViewPager() {
        sipPayload?.imagesList?.let {
            Utils.p("CALL_ACTIVITY_DEBUG", "faces images list: $it")

            binding.vpPhotos.adapter = pagerAdapter
            binding.vpPhotos.offscreenPageLimit = 3
            pagerAdapter.updateImages(it)

            setSlideButtonsVisibility()
        }
    }

    /**
     * Called while the pager is still on page 0, so with two or more images only the right arrow
     * shows. With one image both arrows are GONE.
     */
    private fun setSlideButtonsVisibility() {
        if (sipPayload?.imagesList?.size!! > 1) {
            binding.ibLeftSlide.visibility = View.INVISIBLE
            binding.ibRightSlide.visibility = View.VISIBLE
        } else {
            binding.ibLeftSlide.visibility = View.GONE
            binding.ibRightSlide.visibility = View.GONE
        }
    }

    private fun setupBanner() {
        // Without a banner URL the banner view keeps whatever the layout gives it.
        val bannerImageUrl = sipPayload?.bannerImageUrl ?: return

        // Runs once laid out, so width and height hold measured sizes when passed to override()
        // (a global layout listener reloaded it on every layout the loaded image caused).
        binding.ivBanner.doOnLayout {
            // Each request sends the current token as a Bearer Authorization header through
            // Glide's LazyHeaders.
            val accessTokenHeader = "Bearer " + Config.getToken()
            val glideUrl = GlideUrl(
                    bannerImageUrl,
                    LazyHeaders.Builder()
                            .addHeader("Authorization", accessTokenHeader)
                            .build()
            )
            val sizeW = binding.ivBanner.width
            val sizeH = binding.ivBanner.height

            Utils.p("CALL_ACTIVITY_DEBUG", "Banner URL: $glideUrl")

            Glide.with(binding.ivBanner.context)
                    .load(glideUrl)

                    .apply(RequestOptions()
                            .override(sizeW, sizeH)
                            .fitCenter()
                            .placeholder(R.drawable.img_placeholder)
                            .error(R.drawable.img_placeholder)
                    )

                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the listener has handled the result, so Glide
                        // does not update the target itself; on failure only the stack trace and
                        // toast happen here.
                        override fun onLoadFailed(e: GlideException?, model: Any?,
                                                  target: Target<Drawable>?,
                                                  isFirstResource: Boolean): Boolean {
                            e!!.printStackTrace()
                            Utils.showToast(applicationContext, e.message)
                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?,
                                                     target: Target<Drawable>?,
                                                     dataSource: DataSource?,
                                                     isFirstResource: Boolean): Boolean {
                            // Because this listener returns true, the drawable is put into the
                            // view here, not by the into() target.
                            binding.ivBanner.setImageDrawable(resource)
                            return true
                        }
                    })
                    .into(binding.ivBanner)
        }
    }

    /**
     * Nothing is loaded if the activity is already finishing. Unlike the banner, this request
     * sends no headers and no listener, and it waits for layout so override gets the measured
     * size.
     */
    private fun setupBackground() {
        Utils.p("CALL_ACTIVITY_DEBUG", "background image: ${sipPayload?.backgroundImageUrl}")
        if (isFinishing) return

        binding.ivBackground.doOnLayout {
            sipPayload?.let {
                val glideUrl = GlideUrl(it.backgroundImageUrl, LazyHeaders.Builder().build())

                Glide.with(binding.ivBackground.context)
                        .load(glideUrl)
                        .apply(RequestOptions()
                                .override(binding.ivBackground.width, binding.ivBackground.height)
                                .fitCenter())
                        .into(binding.ivBackground)
            }
        }
    }

    /**
     * Called from the button, onStop, the alert and the hang-up timer's background thread. A
     * hang-up IllegalArgumentException is logged so the presenter reject still runs, and the popup
     * is dismissed on the UI thread because the timer caller is not on it.
     */
    private fun stopCall() {
        RingtoneHelper.stopPlaying(this@CallActivity)

        try {
            sipConnectionHandler.hangUpCall(this)
        } catch (e: IllegalArgumentException) {
            Utils.e(e)
        }

        presenter?.rejectCall()

        runOnUiThread {
            popup?.dismiss()
        }
    }

    /**
     * Used only before acceptance, with a toast posted from a new thread. Success comes back in
     * onOpenDoorSilentSuccess.
     */
    private fun openDoorSilent() {
        Utils.showToastInNewThread(this, R.string.opening_goor)

        presenter?.openDoorSilent()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun updateVideoUI(openRemoteLong: Boolean = true) {
        binding.ivBeginVideo.bounce(R.drawable.ic_call_camera_green)

        binding.ivBeginVideo.isEnabled = false

        if (openRemoteLong) {
            binding.imagesContainer.visibility = View.GONE
        }

        binding.videoContainer.visibility = View.VISIBLE
        decoderHandler?.showZoomableTextureView()
    }

    // Builds the archive player URL from the device, panel and start time in the stream URL query
    private fun buildUrl(): String {
        // A missing payload or stream URL returns an empty string, which openVideoStream treats as
        // no video available.
        val uri = URL(sipPayload?.videoStreamUrl ?: return "")
        val device: String?
        val panel: String?
        val token: String?
        val startTime: String?

        val query = uri.query?.split("&")
        // Each query pair is split on "=" and only the first two pieces are kept, so "a=b=c" maps
        // a to b. A repeated key keeps its last value.
        val queryMap = query?.associate {
            val (left, right) = it.split("=")
            left to right
        }

        device = queryMap?.get("device")
        panel = queryMap?.get("panel")
        startTime = queryMap?.get("u")
        token = Config.getToken()

        // All three query values and a non-empty token are required. For example,
        // device=7&panel=2&u=1700000000 gives time_start=1700000000000, because three zeros are
        // appended to the u text.
        return if (device == null || panel == null || startTime == null || token.isNullOrEmpty()) {
            ""
        } else {
            "https://video.panel-archive.example/archive.html?" +
                    "device=$device" +
                    "&panel=$panel" +
                    "&token=" + Config.getToken() +
                    "&time_start=${startTime}000"
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun openVideoStream() {
        val videoStreamUrl = buildUrl()

        // The logged URL is cut at "&token=", so the token and everything after it stay out of the
        // log.
        Log.d("~~~", "raw url: ${sipPayload?.videoStreamUrl}")
        Log.d("~~~", "clean url: ${videoStreamUrl.substringBefore("&token=")}")

        if (videoStreamUrl.isNotEmpty()) {
            decoderHandler?.onDestroy()
            decoderHandler = DecoderHandler(
                this,
                null,
                binding.decodeTextureView,
                binding.wvContainer,
                null
            )

            Log.d("~~~", " .. ${videoStreamUrl.substringBefore("&token=")}")
            binding.videoContainer.visibility = View.VISIBLE
            binding.webView.visibility = View.VISIBLE
            binding.wvContainer.visibility = View.VISIBLE
            binding.webView.settings.javaScriptEnabled = true
            binding.webView.webViewClient = object : WebViewClient() {
                // Every link is loaded back into the same WebView and returns true, so navigation
                // never leaves the app for a browser.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    view?.loadUrl(request?.url.toString())
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.d("~~~", " -- finished: $url")
                }
            }
            // Admin users get no-cache loading and everyone else the default cache mode; the same
            // rule is applied to the second WebView below.
            binding.webView.settings.cacheMode = if (RealmHelper.getUserIsAdmin(this@CallActivity)) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
            binding.webView.loadUrl(videoStreamUrl)

            binding.wvContainer.settings.javaScriptEnabled = true
            binding.wvContainer.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    view?.loadUrl(request?.url.toString())
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.d("~~~", " -- finished: $url")
                }
            }
            binding.wvContainer.settings.cacheMode = if (RealmHelper.getUserIsAdmin(this@CallActivity)) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
            binding.wvContainer.loadUrl(videoStreamUrl)
        } else {
            binding.ivBeginVideo.bounce(R.drawable.ic_call_camera_grey)

            Utils.showToast(this, "Просмотр изображения с камеры недосупен.")
        }
    }

    /**
     * Keeps the field and the AudioManager speakerphone state in step, so the speaker button's
     * next toggle starts from the real state.
     */
    private fun setSpeakerOn(isSpeakerModeEnabled: Boolean) {
        this.isSpeakerModeEnabled = isSpeakerModeEnabled
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.isSpeakerphoneOn = isSpeakerModeEnabled
    }

    /**
     * Cancels any earlier timer before scheduling a new one, so only one hang-up is pending. It
     * fires stopCall on the Timer thread after 60 seconds.
     */
    private fun runStopCallTimer() {
        timer?.cancel()

        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    stopCall()
                    timer!!.cancel()
                }
            }, TimeUnit.SECONDS.toMillis(60))
        }
    }

    /**
     * Readings from -4 to 4 count as near: the content and system bars are hidden and
     * keep-screen-on is cleared. A reading of 5 restores all three.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
                val p = event.values[0]
                if (p in -4.0f..4.0f) {
                    binding.parentView.visibility = View.GONE
                    hideSystemUI(window, binding.parentView)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    binding.parentView.visibility = View.VISIBLE
                    showSystemUI(window, binding.parentView)
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        Utils.p("CALL_ACTIVITY_DEBUG", "accuracy: $accuracy")
    }

    /**
     * play30seconds blocks finishActivity, opens the video if it is not open, hides the buttons
     * and replaces any pending finish with one 30 seconds away. end finishes at once. Any other
     * action is ignored.
     */
    private fun handleLongPoolAction(action: String) {
        if (action == "play30seconds") {
            disableFinishActivityMethod = true

            LogCollector.write("~~~ VIDEO_HEADSET_UP", "longPoolReceiver # PLAY 30 SECONDS")
            if (binding.ivBeginVideo.isEnabled) {
                LogCollector.write("~~~ VIDEO_HEADSET_UP", "longPoolReceiver # open video stream")
                updateVideoUI(openRemoteLong = false)
            }

            binding.llButtons.visibility = View.INVISIBLE

            sipTimer?.cancel()

            // This timer calls finish directly from its background thread, unlike the 5-second
            // timer in finishActivity, which goes through runOnUiThread.
            sipTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        LogCollector.write("~~~ VIDEO_HEADSET_UP", "longPoolReceiver # finish activity")
                        this@CallActivity.finish()
                    }
                }, 30_000)
            }


        } else if (action == "end") {
            LogCollector.write("~~~ VIDEO_HEADSET_UP", "longPoolReceiver # END VIDEO")

            this@CallActivity.finish()
        }
    }

    companion object
}
