/*
 * Plays back one door panel's video archive. onCreate reads the panel data from the intent, asks
 * DecoderViewModel for the last day's archive ranges, starts an archive stream and loads the
 * archive page built by url() into the WebView. Ranges emitted by archiveRangeList become Major1
 * records on the TimelineView and also decide which days the date picker allows. Timeline
 * selections, picked dates and the camera button all end in WebSocketClient.playArchive; the first
 * two go through a debounced post on playArchiveHandler, which the camera path cancels first. A
 * separate OpenDoorViewModel opens the door and reports its result as a toast.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.alexvas.widget.TimelineView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.network.models.ContractVideoPanelData
import dev.zero.application.network.models.DateRange
import dev.zero.application.setOrientation
import dev.zero.decoder.DecoderHandler
import dev.zero.decoder.DecoderViewModel
import dev.zero.decoder.OpenDoorViewModel
import dev.zero.decoder.WebSocketClient

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ActivityVideoArchiveBinding

/**
 * Started through newIntent with a ContractVideoPanelData extra. It also accepts an intent whose
 * data string has the archive page's scheme and host; that URL is loaded straight into the
 * WebView.
 */
class VideoArchiveActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is registered; speedCheckedListener and every
     * helper below read it, so none of them may run before onCreate.
     */
    private lateinit var binding: ActivityVideoArchiveBinding

    /**
     * Source of archive ranges and of playback control (pause, resume, speed); every use goes
     * through a safe call.
     */
    private var model: DecoderViewModel? = null
    /**
     * Created only when panel data is present, and released in onDestroy.
     */
    private var decoderHandler: DecoderHandler? = null
    /**
     * Bound to the main looper so the debounced playArchive runs on the UI thread; each action
     * clears its queue before posting, so at most one start is pending.
     */
    private var playArchiveHandler: Handler? = null

    private var openDoorViewModel: OpenDoorViewModel? = null

    /**
     * When null, no stream starts and the door button does nothing; its videoStartTime is
     * overwritten by the camera button and by timeline selections at the end.
     */
    private var videoPanelData: ContractVideoPanelData? = null

    /**
     * Rebuilt from scratch on each archiveRangeList emission and handed to the timeline as its
     * Major1 records.
     */
    private val recordsMajor1Events = ArrayList<TimelineView.TimeRecord>()
    private val recordsMajor2Events = ArrayList<TimelineView.TimeRecord>()
    private val recordsBackgroundEvents = ArrayList<TimelineView.TimeRecord>()

    /**
     * Built once in initDatePicker and shown again on every tap of the date text.
     */
    private var picker: MaterialDatePicker<Long>? = null

    /**
     * Empty payload attached to each TimeRecord; it carries no data.
     */
    private class EventRecord {}

    private val minDisToMove = 100
    private val longPressTimeDownBegin: Long = 3000
    private val longPressTimeDownInterval: Long = 3000

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the display awake while this window is visible, so playback is not cut by screen
        // timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityVideoArchiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setOrientation(Config.getLauncherRotationAngle())


        openDoorViewModel = ViewModelProvider(this).get(OpenDoorViewModel::class.java)

        // The nullable cast turns a missing extra into null instead of throwing.
        videoPanelData = intent.getSerializableExtra(VIDEO_PANEL_DATA_KEY) as ContractVideoPanelData?

        model = ViewModelProvider(this).get(DecoderViewModel::class.java)
        playArchiveHandler = Handler(Looper.getMainLooper())


        //// WEB VIEW

        binding.webView.settings.javaScriptEnabled = true
        // Admin users get LOAD_NO_CACHE, so each page load goes to the network; everyone else uses
        // default caching.
        binding.webView.settings.cacheMode = if (RealmHelper.getUserIsAdmin(this@VideoArchiveActivity)) {
            WebSettings.LOAD_NO_CACHE
        } else {
            WebSettings.LOAD_DEFAULT
        }

        // Every navigation is reloaded into the same WebView, and returning true marks it as
        // handled. onPageFinished is what hides the spinner that showProgress reveals.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                view?.loadUrl(request?.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressBar.visibility = View.GONE
            }
        }


        // Only a URL whose scheme and host match ARCHIVE_BASE_URL is loaded; the address text is
        // hidden to make room for the page.
        val dataString = intent.dataString
        if(dataString != null && isArchiveUrl(dataString)) {
            binding.addressText.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE

            // Appends controls=0 and the current token to the incoming URL.
            val uri = "${dataString}&controls=0&token=${Config.getToken()}"
            binding.webView.loadUrl(uri)
        }

        // contractId, deviceId, panelField and sip are unwrapped with !!, so each must be non-null
        // whenever panel data is present.
        videoPanelData?.let {
            log("device id: ${it.deviceId}")
            log("sip: ${it.sip}")
            log("panel field: ${it.panelField}")
            log("panel name: ${it.panelName}")
            log("address: ${it.address}")
            log("start time: ${it.videoStartTime}")
            log("contract id: ${it.contractId}")
            log("contract number: ${it.number}")
            log("time: ${it.videoStartTime}")

            log("pre call getVideoArchiveRange")
            // Current time in seconds, so the requested range is the last 24 hours: with now =
            // 1_000_000 the request covers 913_600 to 1_000_000.
            val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            model?.getVideoArchiveRange(it.contractId!!, it.deviceId!!, it.panelField!!, now - TimeUnit.DAYS.toSeconds(1), now)
            decoderHandler = DecoderHandler(this, binding.progressBar, binding.zoomableTextureView, binding.webView, binding.imageView)
            // Starts the stream in ARCHIVE mode from videoStartTime, or from 0 when that is null;
            // the user id falls back to an empty string.
            model?.listenVideoStream(it.sip!!, Config.getUserId() ?: "", it.panelField!!, WebSocketClient.SourceType.ARCHIVE, it.videoStartTime ?: 0L)

            log("model: $model")

            log("model: $model")
            log("videoPanelData: $videoPanelData")

            // When videoStartTime is null, url() substitutes the current time in milliseconds.
            binding.webView.loadUrl(url(it.videoStartTime))
        }

        // A null address or missing panel data leaves the field empty.
        binding.addressText.setText(videoPanelData?.address)

        binding.decreaseButton.setOnClickListener {
            binding.timeline.increaseIntervalWithAnimation()
        }

        binding.increaseButton.setOnClickListener {
            binding.timeline.decreaseIntervalWithAnimation()
        }

        // Returns to the newest footage: restyles the button, moves the timeline cursor to now and
        // shows today's date. It then sets the start time to getTime(), cancels any pending
        // debounced start so an earlier timeline pick cannot fire 1.7 s later, and plays from that
        // time.
        binding.cameraButton.setOnClickListener {
            videoPanelData?.let {
                log("device id: ${it.deviceId}")
                log("sip: ${it.sip}")
                log("panel field: ${it.panelField}")
                log("panel name: ${it.panelName}")
                log("address: ${it.address}")
                log("start time: ${it.videoStartTime}")
                log("contract id: ${it.contractId}")
                log("contract number: ${it.number}")
            }

            with(binding.cameraButton) {
                setBackgroundResource(R.drawable.test_button)
                setColorFilter(
                    ContextCompat.getColor(context, R.color.white),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            // Update timeline
            binding.timeline.setCurrentWithAnimation(System.currentTimeMillis())
            binding.timeline.invalidate()
            showSelectedDate(System.currentTimeMillis())

            videoPanelData?.videoStartTime = getTime()
            showProgress()
            videoPanelData?.let {
                playArchiveHandler?.removeCallbacksAndMessages(null)
                WebSocketClient.playArchive(it.videoStartTime ?: 0L)
                binding.webView.loadUrl(url(it.videoStartTime))
            }

        }

        binding.instructionTextView.setOnClickListener {
            showInstruction()
        }

        binding.dateTextView.setOnClickListener {
            showDatePicker()
        }

        binding.playButton.setOnClickListener {
            // Resume current stream
            model?.resume()
            // Play and pause swap visibility, so only one of the two buttons is shown at a time.
            it.visibility = View.GONE
            binding.pauseButton.visibility = View.VISIBLE
        }

        binding.pauseButton.setOnClickListener {
            // Pause current stream
            model?.pause()
            it.visibility = View.GONE
            binding.playButton.visibility = View.VISIBLE
        }

        /// SPEED SWITCHER
        binding.x1videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)
        // All six toggles share one listener, which keeps exactly one of them checked.
        binding.x2videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)
        binding.x3videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)
        binding.x4videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)
        binding.x5videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)
        binding.x6videoSpeedToggle.setOnCheckedChangeListener(speedCheckedListener)


        ///// TIMELINE
        binding.timeline.setInterval(TimeUnit.HOURS.toMillis(12))

        // The listener's onRequestMore callbacks only log, so the timeline receives no data beyond
        // what archiveRangeList supplies.
        binding.timeline.setOnTimelineListener(object: TimelineView.OnTimelineListener {
            override fun onTimeSelecting() {
                log("onTimeSelecting()")
            }

            override fun onTimeSelected(timestamp: Long, record: TimelineView.TimeRecord) {
                logTime("onTimeSelected() selected timestamp: $timestamp record: $record")

                // A pick at or past the end of the last recorded range takes the same path as the
                // camera button; an earlier pick starts the archive from that exact timestamp.
                if (isTimelineScrolledToEnd(timestamp)) {
                    logTime("STREAM")
                    showSelectedDate(System.currentTimeMillis())

                    videoPanelData?.videoStartTime = getTime()
                    showProgress()
                    videoPanelData?.let {
                        playArchiveHandler?.removeCallbacksAndMessages(null)
                        WebSocketClient.playArchive(it.videoStartTime ?: 0L)
                        binding.webView.loadUrl(url(it.videoStartTime))
                    }
                } else {
                    logTime("ARCHIVE")
                    startArchiveFrom(timestamp)
                }
            }

            override fun onRequestMoreBackgroundData() {
                log("onRequestMoreBackgroundData()")
            }

            override fun onRequestMoreMajor1Data() {
                log("onRequestMoreMajor1Data()")
            }

            override fun onRequestMoreMajor2Data() {
                log("onRequestMoreMajor2Data()")
            }
        })

        // Start listeners
        model?.archiveRangeList?.observe(this) {
            // The list is cleared first so ranges that are no longer reported vanish; an empty
            // emission hides the whole timeline group instead.
            recordsMajor1Events.clear()
            if (!it.isEmpty()) {
                binding.timelineGroup.visibility = View.VISIBLE

                it.forEach { range: DateRange ->
                    logTime("range: ${range.start} - ${range.end} ### ${range.st} -- ${range.et}")

                    // Closed range, converted from seconds: start 1_000 and end 1_600 give begin
                    // 1_000_000 ms and duration 600_000 ms.
                    if (range.start != null && range.end != null) {
                        val beginTimeStamp = TimeUnit.SECONDS.toMillis(range.start!!)
                        val duration = TimeUnit.SECONDS.toMillis(range.end!!) - beginTimeStamp


                        val timeRecord = TimelineView.TimeRecord(
                            beginTimeStamp,
                            duration,
                            EventRecord()
                        )
                        recordsMajor1Events.add(timeRecord)
                    } else if (range.start != null && range.end == null) {
                        val beginTimeStamp = TimeUnit.SECONDS.toMillis(range.start!!)
                        val duration = System.currentTimeMillis() - beginTimeStamp - TimeUnit.SECONDS.toMillis(20)


                        val timeRecord = TimelineView.TimeRecord(
                            beginTimeStamp,
                            duration,
                            EventRecord()
                        )
                        recordsMajor1Events.add(timeRecord)
                    }
                }

                updateTimeline()
            } else {
                binding.timelineGroup.visibility = View.GONE
            }
        }

        // The validator reads archiveRangeList.value only when the calendar checks a day, so the
        // ranges it uses are whatever has been received by then.
        initDatePicker()

        binding.openDoorBtn.setOnClickListener {
            // Requires videoPanelData with a number set; otherwise the tap does nothing.
            videoPanelData?.number?.let { number ->
                binding.openDoorBtn.setColorFilter(ContextCompat.getColor(applicationContext, R.color.yellow), android.graphics.PorterDuff.Mode.MULTIPLY)
                // The yellow tint set just above stays until doorResult emits; the observer below
                // turns it back to white.
                openDoorViewModel?.openDoor(number)
            }
        }

        // Each result, success or not, resets the tint and is shown verbatim as a toast.
        openDoorViewModel?.doorResult?.observe(
            this
        ) {
            binding.openDoorBtn.setColorFilter(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                ), android.graphics.PorterDuff.Mode.MULTIPLY
            )
            Toast.makeText(this@VideoArchiveActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the archive page query from sip, panelField, the token and the start time, using the
     * current milliseconds when timeStart is null. If videoPanelData is null, Kotlin templates
     * insert the text "null" for device and panel.
     */
    private fun url(timeStart: Long?): String {
        return "$ARCHIVE_BASE_URL?device=${videoPanelData?.sip}&panel=${videoPanelData?.panelField}&token=${Config.getToken()}&time_start=${timeStart ?: System.currentTimeMillis()}"
    }

    /**
     * Compares only scheme and host, ignoring case; path and query are ignored. A string with no
     * scheme fails the check, because equals on a null argument returns false.
     */
    private fun isArchiveUrl(data: String): Boolean {
        val target = Uri.parse(data)
        val archive = Uri.parse(ARCHIVE_BASE_URL)
        return archive.scheme.equals(target.scheme, ignoreCase = true) &&
            archive.host.equals(target.host, ignoreCase = true)
    }

    /**
     * The result is one day ahead of the device clock, and both the camera path and the
     * end-of-timeline path pass it as the start time.
     */
    private fun getTime(): Long {
        // 86400000 = 1 days
        return System.currentTimeMillis()+86400000
    }

    /**
     * Shows a fixed toast text; no other screen is opened.
     */
    private fun showInstruction() {
        Toast.makeText(this@VideoArchiveActivity, "Тут будет инструкция", Toast.LENGTH_SHORT).show()
    }

    /**
     * Initialized during construction, so it already exists when onCreate registers it. Checking a
     * toggle makes it unclickable and unchecks the other five. Each of those unchecks re-enters
     * this listener with isChecked false and makes that button clickable again. A checked toggle
     * therefore cannot be unchecked by tapping it.
     */
    private val speedCheckedListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The branches differ only in which toggle they lock and in the value passed to
                // changeSpeed, from 50 for x1 up to 500 for x6.
                when (buttonView.id) {
                    R.id.x1videoSpeedToggle -> {
                        log("x1")
                        binding.x1videoSpeedToggle.isClickable = false

                        binding.x2videoSpeedToggle.isChecked = false
                        binding.x3videoSpeedToggle.isChecked = false
                        binding.x4videoSpeedToggle.isChecked = false
                        binding.x5videoSpeedToggle.isChecked = false
                        binding.x6videoSpeedToggle.isChecked = false

                        model?.changeSpeed(50)
                    }
                    R.id.x2videoSpeedToggle -> {
                        log("x2")
                        binding.x2videoSpeedToggle.isClickable = false

                        binding.x1videoSpeedToggle.isChecked = false
                        binding.x3videoSpeedToggle.isChecked = false
                        binding.x4videoSpeedToggle.isChecked = false
                        binding.x5videoSpeedToggle.isChecked = false
                        binding.x6videoSpeedToggle.isChecked = false

                        model?.changeSpeed(100)
                    }
                    R.id.x3videoSpeedToggle -> {
                        log("x3")
                        binding.x3videoSpeedToggle.isClickable = false

                        binding.x1videoSpeedToggle.isChecked = false
                        binding.x2videoSpeedToggle.isChecked = false
                        binding.x4videoSpeedToggle.isChecked = false
                        binding.x5videoSpeedToggle.isChecked = false
                        binding.x6videoSpeedToggle.isChecked = false

                        model?.changeSpeed(200)
                    }
                    R.id.x4videoSpeedToggle -> {
                        log("x4")
                        binding.x4videoSpeedToggle.isClickable = false

                        binding.x1videoSpeedToggle.isChecked = false
                        binding.x2videoSpeedToggle.isChecked = false
                        binding.x3videoSpeedToggle.isChecked = false
                        binding.x5videoSpeedToggle.isChecked = false
                        binding.x6videoSpeedToggle.isChecked = false

                        model?.changeSpeed(300)
                    }
                    R.id.x5videoSpeedToggle -> {
                        log("x5")
                        binding.x5videoSpeedToggle.isClickable = false

                        binding.x4videoSpeedToggle.isChecked = false
                        binding.x1videoSpeedToggle.isChecked = false
                        binding.x2videoSpeedToggle.isChecked = false
                        binding.x3videoSpeedToggle.isChecked = false
                        binding.x6videoSpeedToggle.isChecked = false

                        model?.changeSpeed(400)
                    }
                    R.id.x6videoSpeedToggle -> {
                        log("x6")
                        binding.x6videoSpeedToggle.isClickable = false

                        binding.x1videoSpeedToggle.isChecked = false
                        binding.x2videoSpeedToggle.isChecked = false
                        binding.x3videoSpeedToggle.isChecked = false
                        binding.x4videoSpeedToggle.isChecked = false
                        binding.x5videoSpeedToggle.isChecked = false

                        model?.changeSpeed(500)
                    }
                    else -> {}
                }
            } else {
                // Reached when another branch unchecks this button; it becomes tappable again.
                buttonView.isClickable = true
            }
        }

    /**
     * Passes the same list instance each time and then forces a redraw.
     */
    private fun updateTimeline() {
        binding.timeline.setMajor1Records(recordsMajor1Events)
        binding.timeline.invalidate()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Releases the decoder after the activity's own teardown; this is a no-op when no panel data
     * was supplied.
     */
    override fun onDestroy() {
        super.onDestroy()
        decoderHandler?.onDestroy()
    }

    private fun isTimelineScrolledToEnd(timestamp: Long): Boolean {
        val major1Records = binding.timeline.getMajor1Records()
        // Reads the last record, so the timeline must hold at least one Major1 record when this
        // runs.
        val lastMajorTimeRecord = major1Records[major1Records.size - 1]
        // The end is the last record's start plus its duration: 1_000_000 plus 600_000 gives
        // 1_600_000, and a pick at 1_600_000 counts as scrolled to the end.
        val end = lastMajorTimeRecord.timestampMsec + lastMajorTimeRecord.durationMsec
        logTime("end: ${end} # current: $timestamp")
        return timestamp >= end
    }

    /**
     * Restyles the camera button as inactive. Unlike the camera path, it does not reload the
     * WebView page.
     */
    private fun startArchiveFrom(timestamp: Long) {
        log("startArchiveFrom() $timestamp")

        with (binding.cameraButton) {
            setBackgroundResource(R.drawable.timeline_wheel_arrows_background_white)
            setColorFilter(
                ContextCompat.getColor(context, R.color.purple_200),
                PorterDuff.Mode.MULTIPLY
            )
        }


        // Debounce
        playArchiveHandler?.removeCallbacksAndMessages(null)
        // Only the last selection within 1.7 s reaches playArchive, because each call clears the
        // earlier post first.
        playArchiveHandler?.postDelayed({
            WebSocketClient.playArchive(timestamp)
        }, 1700)
    }

    private fun showProgress() {
        // The spinner appears 500 ms after the request; onPageFinished hides it again.
        binding.progressBar.postDelayed({
            binding.progressBar.visibility = View.VISIBLE
        }, 500)
    }

    private fun initDatePicker() {
        val constraintsBuilder = CalendarConstraints.Builder()
            .setValidator(object : CalendarConstraints.DateValidator {
                // describeContents and writeToParcel only log; no validator state is written to
                // the parcel.
                override fun describeContents(): Int {
                    log("describeContents")
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    log("writeToParcel")
                }

                // A day is enabled when it overlaps any received range. With no ranges yet, or no
                // model, every day is disabled.
                override fun isValid(date: Long): Boolean {
                    log("isValid")
                    val ranges = model?.archiveRangeList?.value
                    log("ranges: ${ranges?.size}")

                    ranges?.forEach {
                        if (it.start != null && it.end != null) {
                            // A day is allowed when it overlaps the range, converted from seconds.
                            // For example start 86_400 and end 172_800 allow days 0 through 172_800_000 ms.
                            if (date + TimeUnit.DAYS.toMillis(1) > it.start!! * 1000 && date <= it.end!! * 1000) {
                                return true
                            }
                        }
                        if (it.start != null && it.end == null) {
                            // An open range allows any day from its start's day up to the current time.
                            if (date + TimeUnit.DAYS.toMillis(1) > it.start!! * 1000 && date <= System.currentTimeMillis()) {
                                return true
                            }
                        }
                    }
                    return false
                }
            })
            .build()

        // Opens on today's date with fixed title text and the range-based validator.
        val builder = MaterialDatePicker.Builder.datePicker()
        builder.setSelection(Calendar.getInstance().timeInMillis)
        builder.setTitleText("Title text")
        builder.setCalendarConstraints(constraintsBuilder)


        picker = builder.build()
        picker?.addOnNegativeButtonClickListener {
            picker?.dismiss()
        }
        // The selection is the picked day as a UTC-midnight millisecond value from
        // MaterialDatePicker. The cursor jumps there and the debounced archive start begins from
        // that instant.
        picker?.addOnPositiveButtonClickListener {
            logTime("The selected date is $it")

            with (binding.cameraButton) {
                setBackgroundResource(R.drawable.timeline_wheel_arrows_background_white)
                setColorFilter(
                    ContextCompat.getColor(context, R.color.purple_200),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            
            // The hour count is only logged.
            val hours = TimeUnit.MILLISECONDS.toHours(it)
            logTime("hours: $hours # middle time: $it")
            binding.timeline.setCurrentWithAnimation(it)
            binding.timeline.invalidate()
            showSelectedDate(it)
            showProgress()
            startArchiveFrom(it)

            videoPanelData?.let { videoPanel ->
                log("contract: ${videoPanel.contractId} # sip: ${videoPanel.sip} # panel: ${videoPanel.panelField}")
                // The dismiss happens only inside the videoPanelData block.
                picker?.dismiss()
            }
        }
    }

    private fun showDatePicker() {
        picker?.show(supportFragmentManager, "DatePickerFragmentTag")
    }

    /**
     * Formats as an abbreviated weekday followed by dd/MM in the device locale, creating a new
     * formatter on each call.
     */
    private fun showSelectedDate(timestamp: Long) {
        val sdf = SimpleDateFormat("EEE, dd/MM", Locale.getDefault())
        binding.dateTextView.setText(sdf.format(Date(timestamp)))
    }

    companion object {
        /**
         * The extra key shared by newIntent, which writes it, and onCreate, which reads it back
         * with getSerializableExtra.
         */
        private const val VIDEO_PANEL_DATA_KEY = "VIDEO_PANEL_DATA_KEY"
        /**
         * Base page for url(); isArchiveUrl matches incoming intent data against its scheme and
         * host.
         */
        private const val ARCHIVE_BASE_URL = "https://video.example/archive.html"

        private fun newIntent(context: Context): Intent {
            return Intent(context, VideoArchiveActivity::class.java)
        }

        /**
         * Public entry point; attaches the panel data under VIDEO_PANEL_DATA_KEY.
         */
        fun newIntent(context: Context, videoPanelData: ContractVideoPanelData): Intent {
            val intent = newIntent(context)
            intent.putExtra(VIDEO_PANEL_DATA_KEY, videoPanelData)
            return intent
        }

        /**
         * Two tags let general events and time-related lines be filtered apart.
         */
        private fun log(msg: String) {
            Utils.p("~~~ VideoArchiveActivityTAG", msg)
        }

        private fun logTime(msg: String) {
            Utils.p("~~~ VIDEO_TIME_TAG", msg)
        }
    }
}
