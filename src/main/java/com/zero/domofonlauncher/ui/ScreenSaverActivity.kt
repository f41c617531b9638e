/*
 * Shows a dark, full-screen activity that keeps the display on at zero brightness and closes on
 * any swipe or double tap. onCreate sets the window flags, shows or hides the reminder text, wires
 * SwipeDetector to finish(), and calls setUpAlarm, which after 20 s books the next image-slider
 * alarm from the configured schedule. Receivers are registered in onStart and unregistered in
 * onStop. A 20 s partial wake lock is taken in onResume, and onDestroy cancels the timer and
 * releases the lock. When charging starts inside Config.isCurrentTimeInRange(),
 * ImageSliderActivity is started in a new task; outside that range, the alarm is rebooked.
 */
package com.zero.domofonlauncher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.receiver.ChangeScreenSaverReceiver
import com.zero.domofonlauncher.receiver.PowerConnectionReceiver
import com.zero.domofonlauncher.utils.cancelAllAlarms
import com.zero.domofonlauncher.utils.disableKeyguard
import com.zero.domofonlauncher.utils.findNearestSchedule
import com.zero.domofonlauncher.utils.isPlugged
import com.zero.domofonlauncher.utils.startImageSliderAlarm
import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.LauncherScheduleItem
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class ScreenSaverActivity : AppCompatActivity() {
    companion object {
    }

    /**
     * Created only by setUpAlarm and stays null when Config.isAlwaysShowPhotoFrame() is true, so
     * onDestroy cancels it through a null-tolerant call.
     */
    private var scheduleTimer: Timer? = null

    /**
     * A new instance is built on each onStart and set to null after unregistering in onStop, so a
     * second onStop does not unregister it again.
     */
    private var changeScreenSaverReceiver: ChangeScreenSaverReceiver? = null

    /**
     * Replaced on every onResume and released in onDestroy only if it is still held.
     */
    private var screenOnWakeLock: PowerManager.WakeLock? = null

    /**
     * Visible only while unplugged and Config.isCurrentTimeInRange() is true; onCreate and the
     * charge listener both apply this rule.
     */
    private var photoFrameReminder: TextView? = null

    /**
     * Lays content under the system bars and hides them; a swipe from the edge shows them for a
     * moment without leaving immersive mode.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).let { controller ->
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Utils.p("ScreenSaver_DEBUG", "ScreenSaverActivity onCreate() ---- start")
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onCreate()")
        // Keeping the screen on together with brightness 0f leaves the display lit at its dimmest
        // level, not switched off.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setBrightness()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_saver)
        photoFrameReminder = findViewById(R.id.photoFrameReminder)
        // Sets the starting state; later plug and unplug broadcasts change it in
        // registerPowerConnectionReceiver.
        if (!isPlugged() && Config.isCurrentTimeInRange()) {
            photoFrameReminder?.visibility = View.VISIBLE
        } else {
            photoFrameReminder?.visibility = View.GONE
        }
        val touchView = findViewById<FrameLayout>(R.id.touchView)
        // Clicks are swallowed; touches are handled by the swipe detector
        touchView.setOnClickListener {
        }
        // The swipe direction is ignored: every swipe and every double tap ends this activity in
        // the same way.
        SwipeDetector(touchView).setOnSwipeListener(object : SwipeDetector.OnSwipeEvent {
            override fun swipeEventDetected(v: View?, swipeType: SwipeDetector.SwipeTypeEnum?) {
                Utils.p("ScreenSaver_DEBUG", "swipeEventDetected and finish ScreenSaverActivity")
                finish()
            }

            override fun doubleTapDetected(v: View?) {
                Utils.p("ScreenSaver_DEBUG", "swipeEventDetected and finish doubleTapDetected")
                finish()
            }
        })

        disableKeyguard()
        setUpAlarm()
    }


    /**
     * Clears all pending alarms first, so at most the one booked here remains. When the photo
     * frame is set to always show, it returns with no alarm and no timer.
     */
    private fun setUpAlarm() {
        val application = application
        cancelAllAlarms(application)
        if (Config.isAlwaysShowPhotoFrame()) {
            return
        }
        scheduleTimer = Timer()
        // TimerTask runs on the Timer's own thread 20000 ms later, not on the main thread.
        scheduleTimer?.schedule(object : TimerTask() {
            override fun run() {
                prepareImageSliderAlarm()
            }
        }, 20000)
    }

    /**
     * Picks the nearest schedule entry and books the slider alarm for it. When no entry is found,
     * only the log line is written and no alarm is set.
     */
    private fun prepareImageSliderAlarm() {
        val scheduleItemList = Config.getScheduleList()
        val schedule: LauncherScheduleItem? = findNearestSchedule(scheduleItemList, true)
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity setup alarm # $schedule")
        schedule?.run {
            this@ScreenSaverActivity.startImageSliderAlarm(this)
        }
    }

    /**
     * Every onResume builds a new partial lock with a 20000 ms timeout and overwrites the field,
     * so an earlier lock ends by its own timeout.
     */
    override fun onResume() {
        super.onResume()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onResume()")

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        screenOnWakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            ScreenSaverActivity::class.java.simpleName
        )
        screenOnWakeLock?.acquire(20000)
    }

    /**
     * Each registration here is paired with an unregister in onStop, so the receivers only run
     * while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onStart()")
        changeScreenSaverReceiver = ChangeScreenSaverReceiver()
        val changeScreenIntentFilter = IntentFilter()
        ContextCompat.registerReceiver(
            this,
            changeScreenSaverReceiver,
            changeScreenIntentFilter,
            ContextCompat.RECEIVER_EXPORTED
        )
        registerPowerConnectionReceiver()
    }

    override fun onPause() {
        super.onPause()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onPause()")
    }

    override fun onStop() {
        super.onStop()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onStop()")
        // This is not guarded, because onStart always registers this receiver before any onStop.
        unregisterReceiver(powerConnectionReceiver)
        changeScreenSaverReceiver?.let {
            unregisterReceiver(it)
            changeScreenSaverReceiver = null
        }
    }

    /**
     * Cancelling the timer drops the pending 20 s task if the activity ends first. The isHeld
     * check skips release once the timeout has already released the lock.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverActivity onDestroy()")

        scheduleTimer?.cancel()
        screenOnWakeLock?.run {
            if (isHeld) {
                release()
                screenOnWakeLock = null
            }
        }
    }

    /**
     * One instance lives for the whole activity. It is registered again on every onStart, and its
     * listeners are set again each time, replacing the earlier ones.
     */
    private var powerConnectionReceiver = PowerConnectionReceiver()
    private var batteryView: BatteryView? = null
    /**
     * Assigning the attributes back to the window is what applies the change; 0f asks for the
     * lowest brightness.
     */
    private fun setBrightness(brightness: Float = 0f) {
        window.attributes.also {
            it.screenBrightness = brightness
            window.attributes = it
        }
    }

    /**
     * Listens for plug, unplug and battery-level broadcasts. The listeners are attached in the
     * same call, right after registering.
     */
    private fun registerPowerConnectionReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        ContextCompat.registerReceiver(
            this,
            powerConnectionReceiver,
            intentFilter,
            ContextCompat.RECEIVER_EXPORTED
        )


        batteryView = findViewById(R.id.batteryView)
        // Each battery update forwards its percentage to the on-screen battery indicator.
        powerConnectionReceiver.setPercentageListener { percentage ->
            batteryView?.setPercent(percentage)
        }

        // true means power is connected. Inside the time range this jumps straight to the slider;
        // outside it, the next scheduled alarm is rebooked. false only updates the indicator and
        // the reminder.
        powerConnectionReceiver.setChargeListener { isCharging ->
            if (isCharging) {
                batteryView?.charge()
                photoFrameReminder?.visibility = View.GONE

                if (Config.isCurrentTimeInRange()) {
                    ImageSliderActivity.createIntent(this@ScreenSaverActivity, false, true).also {
                        // CLEAR_TASK with NEW_TASK replaces the current task, so this activity is
                        // removed along with it.
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(it)
                    }
                } else {
                    // Rebooks right away instead of waiting for the 20 s timer that setUpAlarm
                    // uses.
                    cancelAllAlarms(this@ScreenSaverActivity.application)

                    prepareImageSliderAlarm()
                }
            }
            else {
                batteryView?.unCharge()

                // Unplugging shows the reminder again, but only within the time range.
                if (Config.isCurrentTimeInRange()) {
                    photoFrameReminder?.visibility = View.VISIBLE
                } else {
                    photoFrameReminder?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * For detect swipe on view
     * @see  SwipeTypeEnum show all type of swipe
     */
    class SwipeDetector(private val view: View) : View.OnTouchListener {
        /**
         * time stores the moment of the last unmatched ACTION_DOWN, and firstTouch marks that such
         * a first tap is waiting for its pair.
         */
        private var time: Long = 0
        private var firstTouch = false

        init {
            // Registers itself as the view's touch listener, replacing any listener set earlier.
            view.setOnTouchListener(this)
        }

        companion object {
            /**
             * Milliseconds allowed between two ACTION_DOWN events for them to count as a double
             * tap.
             */
            private const val DOUBLE_CLICKTIME_DELTA = 450
        }

        private var downX = 0f
        private var upX = 0f
        private var downY = 0f
        private var upY = 0f
        private var swipeEventListener: OnSwipeEvent? = null
        /**
         * Movement in pixels that the main axis must exceed; 100 or less counts as no swipe.
         */
        private var minDistance = 100
        private var alpha = 1f

        fun setOnSwipeListener(swipeEventListener: OnSwipeEvent?) {
            try {
                this.swipeEventListener = swipeEventListener
            } catch (e: ClassCastException) {
                Utils.e("ClassCastException", e)
            }
        }


        /**
         * Each direction method passes its own SwipeTypeEnum value to the listener; with no
         * listener set, it only logs an error.
         */
        private fun onRightToLeftSwipe() {
            swipeEventListener?.run {
                swipeEventDetected(view, SwipeTypeEnum.RIGHT_TO_LEFT)
            } ?: with(this) {
                Utils.e(
                    "SwipeDetector error",
                    "please pass SwipeDetector.onSwipeEvent Interface instance"
                )
            }
        }

        private fun onLeftToRightSwipe() {
            swipeEventListener?.run {
                swipeEventDetected(view, SwipeTypeEnum.LEFT_TO_RIGHT)
            } ?: with(this) {
                Utils.e(
                    "SwipeDetector error",
                    "please pass SwipeDetector.onSwipeEvent Interface instance"
                )
            }
        }

        private fun onTopToBottomSwipe() {
            swipeEventListener?.run {
                swipeEventDetected(view, SwipeTypeEnum.TOP_TO_BOTTOM)
            } ?: with(this) {
                Utils.e(
                    "SwipeDetector error",
                    "please pass SwipeDetector.onSwipeEvent Interface instance"
                )
            }
        }

        private fun onBottomToTopSwipe() {
            swipeEventListener?.run {
                swipeEventDetected(view, SwipeTypeEnum.BOTTOM_TO_TOP)
            } ?: with(this) {
                Utils.e(
                    "SwipeDetector error",
                    "please pass SwipeDetector.onSwipeEvent Interface instance"
                )
            }
        }

        /**
         * Same pattern as the swipe methods, but calls doubleTapDetected instead.
         */
        private fun onDoubleTapDetected() {
            swipeEventListener?.run {
                doubleTapDetected(view)
            } ?: with(this) {
                Utils.e(
                    "SwipeDetector error",
                    "please pass SwipeDetector.doubleTapDetected Interface instance"
                )
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            Utils.p("SwipeDetector", event.toString())
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    // Example: a down at 0 ms and a down at 300 ms gives 300 ≤ 450, so it is a
                    // double tap. firstTouch is cleared, so a third down starts a new pair. The
                    // down that begins a swipe can also complete a double tap.
                    if (firstTouch && System.currentTimeMillis() - time <= DOUBLE_CLICKTIME_DELTA) {
                        firstTouch = false
                        onDoubleTapDetected()
                        return true
                    }
                    firstTouch = true
                    time = System.currentTimeMillis()
                    // Consuming the down keeps the following events of the gesture coming to this
                    // listener.
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    upX = event.x
                    upY = event.y
                    // The deltas are down minus up, so a negative deltaX means the finger moved
                    // right. Example: down x=500, up x=300 gives deltaX=200 > 100; if |deltaY| is
                    // smaller, that is RIGHT_TO_LEFT.
                    val deltaX = downX - upX
                    val deltaY = downY - upY
                    // When |deltaX| equals |deltaY|, the vertical branch is used.
                    if (abs(deltaX) > abs(deltaY)) {
                        if (abs(deltaX) > minDistance) {
                            // left or right
                            if (deltaX < 0) {
                                onLeftToRightSwipe()
                                return true
                            }
                            if (deltaX > 0) {
                                onRightToLeftSwipe()
                                return true
                            }
                        } else {
                            return false // We don't consume the event
                        }
                    } else {
                        if (abs(deltaY) > minDistance) {
                            // top or down
                            if (deltaY < 0) {
                                onTopToBottomSwipe()
                                return true
                            }
                            if (deltaY > 0) {
                                onBottomToTopSwipe()
                                return true
                            }
                        } else {
                            return false // We don't consume the event
                        }
                    }
                    return true
                }
            }
            // Any other action, such as ACTION_MOVE, is not consumed.
            return false
        }

        /**
         * Named by where the finger starts and where it ends.
         */
        enum class SwipeTypeEnum {
            RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
        }

        /**
         * Implementers receive both swipes and double taps; the activity finishes on either.
         */
        interface OnSwipeEvent {
            fun swipeEventDetected(v: View?, swipeType: SwipeTypeEnum?)

            @SuppressLint("ClickableViewAccessibility")
            fun doubleTapDetected(v: View?)
        }
    }
}
