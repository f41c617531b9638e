/*
 * Runs a photo-frame slideshow in which a ViewPager2 shows images from ImageSliderViewModel, moves
 * one page forward every handlerDelay and, on the last page, asks the view model for the next
 * batch from the network. Without an OAuth token it uses public resources; with a token it uses
 * the authorized disk. onStart picks the mode from that token and the SHOW_SETTINGS / SHOW_PREVIEW
 * extras: it shows the settings panel, shows an info dialog, or loads saved resources and arms a
 * screen-saver alarm with two receivers. The view model's LiveData feeds the adapter with the
 * main, new and preview lists, and its state stream drives dialogs, the new-photos bell and the
 * disk status text. The alarm and receivers are set up in onStart and torn down in onStop, while
 * the timer, handler, disposables and page callback are released in onDestroy.
 */
package com.zero.domofonlauncher.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.BaseTransientBottomBar.ANIMATION_MODE_FADE
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.LENGTH_LONG
import com.yandex.authsdk.YandexAuthException
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.ActivityImageSliderBinding
import com.zero.domofonlauncher.photoslider.ViewPagerAdapter
import com.zero.domofonlauncher.photoslider.data.Items
import com.zero.domofonlauncher.receiver.ChangeScreenSaverReceiver
import com.zero.domofonlauncher.receiver.PowerConnectionReceiver
import com.zero.domofonlauncher.ui.schedule.ScheduleFragment
import com.zero.domofonlauncher.utils.cancelAllAlarms
import com.zero.domofonlauncher.utils.disableKeyguard
import com.zero.domofonlauncher.utils.findNearestSchedule
import com.zero.domofonlauncher.utils.startScreenSaverAlarm
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.AuthError
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.AuthSuccess
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.DisplayError
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.EmptyFolder
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.FolderCreated
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.FolderExist
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.NewFolderCleared
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.NewFolderNotEmpty
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.NoMoreFiles
import com.zero.domofonlauncher.viewmodel.ImageSliderViewModel.YaDiskStatus
import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.hideSystemUI
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.playNewPhotosAudio
import dev.zero.application.setOrientation
import dev.zero.sippanel.ui.animation.bounce
import java.util.Timer
import java.util.TimerTask

/**
 * Full-screen slideshow screen; start it through createIntent so both mode extras are set with the
 * same defaults that onCreate reads back.
 */
class ImageSliderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImageSliderBinding
    private val viewModel: ImageSliderViewModel by viewModels()
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * One Timer thread runs the delayed schedule lookup from setUpAlarm; onDestroy cancels it
     * permanently.
     */
    private val scheduleTimer = Timer()
    /**
     * Holds the most recently scheduled lookup so onStop can cancel it before its 20-second delay
     * ends.
     */
    private var alarmTask: TimerTask? = null
    /**
     * Kept so onDestroy can unregister the exact callback instance that setupViewPager registered.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Non-null only between setUpAlarm and unregisterReceivers; the null check there lets onStop
     * run even when setUpAlarm was never called.
     */
    private var powerConnectionReceiver: PowerConnectionReceiver? = null
    private var changeScreenSaverReceiver: ChangeScreenSaverReceiver? = null
    private var previousViewPagerItem = ZERO
    /**
     * Bound to the main looper, so the posted auto-advance runnable can touch the pager directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Latest auto-advance task; each page selection replaces it and stopHandler removes it from
     * the handler queue.
     */
    private var runnable: Runnable? = null
    private var isFinishActivity = true
    private var showSettings = false
    private var showPreview = false

    /**
     * Registered during construction, because result launchers must exist before the activity is
     * STARTED. Only RESULT_OK is processed, and auth exceptions are logged and shown as a toast.
     */
    private val yandexAuthLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                viewModel.handleAuthResult(result)
            } catch (error: YandexAuthException) {
                Utils.e("ImageSliderActivity_TAG", "SOME ERROR: ${error.message}")
                Utils.showToast(applicationContext, getString(R.string.yandex_disk_auth_error))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.p("ScreenSaver_DEBUG", "ImageSliderActivity onCreate()")
        LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity onCreate()")
        // Missing extras default to settings on and preview off, the same defaults that
        // createIntent uses.
        showSettings = intent.getBooleanExtra(SHOW_SETTINGS, true)
        showPreview = intent.getBooleanExtra(SHOW_PREVIEW, false)
        Utils.p("ImageSliderActivity_TAG", "show settings: $showSettings # show preview: $showPreview")

        if (showPreview) {
            // Window features must be requested before setContentView, so this has to stay ahead
            // of the inflate below.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            // In preview mode the screen stays on for as long as the slideshow is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Inflate view
        binding = ActivityImageSliderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        disableKeyguard()
        setOrientation(Config.getLauncherRotationAngle())
        if (showPreview) hideSystemUI(window, binding.rootLayout)

        // On recreation the fragment manager restores the schedule fragment by itself, so it is
        // only added on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) displayScheduleFragment()

        setupClickListeners()
        // The adapter must exist before the pager is given it and before the observers below call
        // addData or updateData on it, because it is lateinit.
        setupViewPagerAdapter()
        setupViewPager()
        // Observers are attached last, so any value LiveData delivers on start finds the adapter
        // and pager ready.
        observeViewModelData()
    }

    override fun onStart() {
        LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity onStart()")
        super.onStart()
        // An empty or null token means logged out; showLogoutDialog stores an empty string for the
        // same reason.
        with(Config.getYandexOAuthToken()) {
            if (isNullOrEmpty()) {
                binding.yandexOAuthButton.text = getString(R.string.enable_yandex_disk)
                // Logged out in preview mode: slides come from saved public resources, the
                // settings are hidden, and the progress bar stays until the first list arrives.
                if (showPreview) {
                    viewModel.getPublicResourcesFromPrefs()
                    binding.settingsLayout.isVisible = false
                    binding.progressBar.isVisible = true
                    setUpAlarm()
                } else {
                    // Logged out and not previewing: only the info dialog shows, so no alarm or
                    // receivers are registered in this start.
                    showInfoDialog()
                }
            } else {
                binding.yandexOAuthButton.text = getString(R.string.disable_yandex_disk)
                // Logged in with settings: the settings panel shows and the disk status is
                // queried; no slideshow data is loaded and no alarm is armed.
                if (showSettings) {
                    binding.settingsLayout.isVisible = true
                    viewModel.checkYaDiskInfo()
                } else {
                    // Logged in without settings: slides come from the saved resource list, and
                    // the screen-saver alarm and receivers are armed.
                    viewModel.getResourcesFromPrefs()
                    binding.settingsLayout.isVisible = false
                    binding.progressBar.isVisible = true
                    setUpAlarm()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity onPause()")
    }

    override fun onStop() {
        super.onStop()
        LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity onStop()")
        // Alarms and receivers are cleared on every stop so each later onStart starts from nothing
        // and does not register a receiver twice.
        cancelAllAlarms(application)
        alarmTask?.cancel()
        unregisterReceivers()
    }

    override fun onDestroy() {
        LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity onDestroy()")
        // isDestroyed is still false here because super.onDestroy has not run yet, so Glide
        // requests for both contexts are paused while the activity is alive.
        if (!isDestroyed) {
            Glide.with(this).pauseRequests()
            Glide.with(applicationContext).pauseRequests()
        }
        super.onDestroy()
        // Cancelling the timer ends its thread; no task can be scheduled on it after this.
        scheduleTimer.cancel()
        stopHandler()
        // Releases the view model's subscriptions so that no network or prefs result arrives after
        // the views are gone.
        viewModel.clearDisposable()
        pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
    }

    /**
     * Clears earlier alarms, then registers the power and screen-saver receivers even when the
     * photo frame is set to always show; only the schedule lookup is skipped in that case.
     */
    private fun setUpAlarm() {
        cancelAllAlarms(application)
        registerPowerConnectionReceiver()
        registerChangeScreenSaverReceiver()

        if (Config.isAlwaysShowPhotoFrame()) return

        // The lookup runs 20 * 1_000 = 20,000 ms after the start on the Timer thread, off the UI
        // thread; a null nearest time arms nothing.
        scheduleTimer.schedule(
            object : TimerTask() {
                override fun run() {
                    val scheduleItems = Config.getScheduleList()
                    // The second argument is passed as false to the schedule search.
                    val time = findNearestSchedule(scheduleItems, false)
                    LogCollector.write(LAUNCHER_SCHEDULERS, "ImageSliderActivity setup alarm # $time")
                    if (time != null) {
                        this@ImageSliderActivity.startScreenSaverAlarm(time)
                    }
                }
            }.also { alarmTask = it }, 20 * 1_000L
        )
    }

    private fun setupViewPagerAdapter() {
        viewPagerAdapter = ViewPagerAdapter().apply {
            // A double tap on any slide closes the slideshow.
            onItemDoubleClick = {
                finish()
            }
            onItemLongClick = {
                showDeleteDialog(it)
            }
            onListEmpty = {
                showEmptyFolderDialog()
            }
            // Lets the adapter move the pager itself, without animation, for example to jump to
            // another index.
            changeViewPagerCurrentItem = {
                Utils.p("ImageSliderActivity_TAG", "setCurrentItem $it")
                binding.viewPager.setCurrentItem(it, false)
            }
        }
    }

    private fun setupViewPager() = with(binding.viewPager) {
        adapter = viewPagerAdapter
        orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Starts at the first page without a scroll animation.
        setCurrentItem(ZERO, false)
        registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    val itemCount = binding.viewPager.adapter?.itemCount ?: ZERO
                    val pos = binding.viewPager.currentItem
                    Utils.p("ImageSliderActivity_ITEMS", "onPageScrollStateChanged # itemCount    : $itemCount")
                    Utils.p("ImageSliderActivity_ITEMS", "onPageScrollStateChanged # currentItem  : $pos")
                    Utils.p("ImageSliderActivity_ITEMS", "onPageScrollStateChanged # previous item: ${previousViewPagerItem}")
                    // A manual drag cancels the pending auto-advance; the next onPageSelected
                    // posts a new one.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        Utils.p("ImageSliderActivity_ITEMS", "### SCROLL_STATE_DRAGGING")
                        stopHandler()
                        // Starting a drag on the last page (index itemCount - 1, e.g. 4 of 5)
                        // offers to replay or load a new set instead of advancing.
                        if (pos == itemCount - 1) {
                            showEndCurrentPhotosDialog()
                        }
                        previousViewPagerItem = pos
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    Utils.p("ImageSliderActivity_ITEMS", "onPageSelected # position  : $position")
                    val itemCount = binding.viewPager.adapter?.itemCount ?: ZERO
                    Utils.p("ImageSliderActivity_ITEMS", "onPageSelected # item count: $itemCount")
                    // The runnable captures position and itemCount at selection time; with 5
                    // items, page 2 moves to 3 after the delay, and page 4 triggers a network
                    // fetch whose results arrive through the observers below.
                    runnable = Runnable {
                        if (position == itemCount - 1) {
                            with(Config.getYandexOAuthToken()) {
                                // The token decides the source: public resources when logged out,
                                // the authorized disk when logged in.
                                if (isNullOrEmpty())
                                    viewModel.getListPublicResourcesFromNetwork()
                                else
                                    viewModel.getResourcesFromNetwork()
                            }
                        } else {
                            binding.viewPager.setCurrentItem(position + 1, false)
                        }
                    }
                    // With an empty adapter, itemCount is 0, so position 0 fails this check and
                    // nothing is posted.
                    if (position < itemCount) {
                        // handlerDelay defaults to 5 * 60 * 1_000 = 300,000 ms per slide.
                        handler.postDelayed(runnable!!, handlerDelay)
                    }
                }
            }.also { pageChangeCallback = it }
        )
    }

    private fun stopHandler() {
        // Drops queued messages whose what code is zero, then removes the stored runnable
        // explicitly.
        handler.removeMessages(ZERO)
        runnable?.let { handler.removeCallbacks(it) }
    }

    private fun setupClickListeners() {
        // The same button logs in or out depending on whether a token is saved; its label is set
        // to match in onStart and in the dialogs.
        binding.yandexOAuthButton.setOnClickListener {
            with(Config.getYandexOAuthToken()) {
                if (isNullOrEmpty())
                    showAuthDialog()
                else
                    showLogoutDialog()
            }
        }
        binding.bellContainer.setOnClickListener {
            // Plays the bounce animation and then opens the bell menu.
            binding.bellContainer.bounce()
            showBellPopupMenu()
        }
    }

    private fun observeViewModelData() {
        viewModel.items.observe(this) {
            Utils.p("ImageSliderActivity_TAG", "main items size: ${it.size}")
            // The main list has no end action; only the new-photos list sets one, further down.
            viewPagerAdapter.onListEnded = null
            // An offsetSum of zero means the first page of results, so the adapter is loaded and
            // the pager rewinds; any other value appends the next part without moving the pager.
            if (viewModel.offsetSum == ZERO) {
                handler.removeMessages(ZERO)
                viewPagerAdapter.addData(it)
                binding.viewPager.setCurrentItem(ZERO, false)
            } else {
                Utils.p("ImageSliderActivity_TAG", "what is here?")
                handler.removeMessages(ZERO)
                viewPagerAdapter.addDataPart(it)
            }
            binding.progressBar.isVisible = false
            // The info overlay only appears once some list has been delivered.
            binding.infoLayout.isVisible = true
        }
        viewModel.newItems.observe(this) {
            Utils.p("ImageSliderActivity_TAG", "new items size: ${it.size}")
            handler.removeMessages(ZERO)
            viewPagerAdapter.addData(it)
            // When the new-photos list has been played to the end, the saved new-resource list is
            // cleared and the main list is reloaded from prefs.
            viewPagerAdapter.onListEnded = {
                Config.saveNewYandexResources("")
                viewModel.getResourcesFromPrefs()
            }
            binding.viewPager.setCurrentItem(ZERO, false)
            binding.progressBar.isVisible = false
            binding.infoLayout.isVisible = true
        }
        viewModel.previewItems.observe(this) {
            Utils.p("ImageSliderActivity_TAG", "preview items size: ${it.size}")
            handler.removeMessages(ZERO)
            // Preview data replaces the adapter contents, unlike addDataPart, which appends.
            viewPagerAdapter.updateData(it)
            binding.viewPager.setCurrentItem(ZERO, false)
            binding.progressBar.isVisible = false
            binding.infoLayout.isVisible = true
        }
        viewModel.viewModelState.observe(this) { state ->
            when (state) {
                is AuthSuccess -> {
                    // After login the spinner stays until a folder state (FolderExist or
                    // FolderCreated) hides it again.
                    binding.progressBar.isVisible = true
                    binding.yandexOAuthButton.text = getString(R.string.disable_yandex_disk)
                }

                is AuthError -> {
                    Utils.showToast(applicationContext, getString(R.string.yandex_disk_auth_error))
                }

                is FolderExist -> {
                    Utils.p("ImageSliderActivity_TAG", "UI State # FolderExist")
                    binding.progressBar.isVisible = false
                    binding.settingsLayout.isVisible = true
                }

                is FolderCreated -> {
                    Utils.p("ImageSliderActivity_TAG", "UI State # FolderCreated")
                    binding.progressBar.isVisible = false
                    binding.settingsLayout.isVisible = true
                }

                is NoMoreFiles -> {
                    Utils.p("ImageSliderActivity_TAG", "UI State # NoMoreFiles")
                }

                is EmptyFolder -> {
                    Utils.p("ImageSliderActivity_TAG", "UI State # EmptyFolder")
                    showEmptyFolderDialog()
                }

                is NewFolderCleared -> {
                    Utils.p("ImageSliderActivity_TAG", "UI State # NewFolderCleared")
                    binding.bellContainer.clearAnimation()
                    binding.bellContainer.isVisible = false
                }

                is NewFolderNotEmpty -> {
                    // The count text is updated every time, but the sound plays only when the bell
                    // goes from hidden to shown, so repeated counts stay silent.
                    runOnUiThread {
                        binding.bellContainer.clearAnimation()
                        binding.imageCountText.text = String.format("${state.count}")
                        if (binding.bellContainer.isGone) {
                            Utils.p("ImageSliderActivity_TAG", "play BEEP from NewFolderCleared")
                            binding.bellContainer.isVisible = true
                            playNewPhotosAudio()
                        }
                    }
                }

                is DisplayError -> {
                    showErrorSnackBar(state.message)
                }

                is YaDiskStatus -> {
                    // Shows the disk availability together with the folder path the view model
                    // currently holds.
                    val statusText = if (state.status)
                        "Статус    диска: Доступен\nТекущая папка: ${viewModel.path}"
                    else
                        "Статус    диска: Не доступен\nТекущая папка: ${viewModel.path}"
                    binding.yaDiskInfoTextView.text = statusText
                }
            }
        }
    }

    private fun showAuthDialog() {
        isFinishActivity = false
        // The dismiss listener resets the spinner and shows the settings, and it fires for both
        // buttons because each button dismisses the dialog.
        binding.progressBar.isVisible = true
        AlertDialog.Builder(this@ImageSliderActivity)
            .setTitle(R.string.photo_frame_title)
            .setMessage(getString(R.string.photo_frame_description, Config.getContractNumber().toString()))
            .setPositiveButton(R.string.continue_action) { dialog, _ ->
                dialog.dismiss()
                // Dismissal runs before the launch; the auth result comes back through
                // yandexAuthLauncher.
                launchAuthIntent()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener {
                binding.progressBar.isVisible = false
                binding.settingsLayout.isVisible = true
            }
            .create().show()
    }

    private fun showInfoDialog() {
        isFinishActivity = false
        AlertDialog.Builder(this@ImageSliderActivity)
            .setTitle(R.string.photo_frame_title)
            .setMessage(getString(R.string.photo_frame_description, Config.getContractNumber().toString()))
            .setPositiveButton(R.string.ok_btn) { dialog, _ ->
                dialog.dismiss()
            }
            .setOnDismissListener {
                binding.progressBar.isVisible = false
                binding.settingsLayout.isVisible = true
            }
            .create().show()
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this@ImageSliderActivity)
            .setTitle(R.string.photo_frame_title)
            .setMessage(getString(R.string.photo_frame_logout))
            .setPositiveButton(R.string.continue_action) { dialog, _ ->
                dialog.dismiss()
                // Saving an empty token is what the isNullOrEmpty checks elsewhere read as logged
                // out; slides already loaded stay in the pager.
                Config.saveYandexOAuthToken("")
                binding.yandexOAuthButton.text = getString(R.string.enable_yandex_disk)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    private fun showDeleteDialog(itemToDelete: Items) {
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_frame_title)
            .setMessage(getString(R.string.delete_image))
            .setPositiveButton(R.string.ok_btn) { dialog, _ ->
                viewModel.deleteImage(itemToDelete)
                viewPagerAdapter.removeItem(itemToDelete)
                dialog.dismiss()
                // Dialogs bring back the system bars, so immersive mode is restored on both
                // buttons.
                hideSystemUI(window, binding.rootLayout)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                hideSystemUI(window, binding.rootLayout)
            }
            .create().show()
    }

    private fun showEmptyFolderDialog() {
        AlertDialog.Builder(this@ImageSliderActivity)
            .setTitle(R.string.photo_frame_title)
            .setMessage(getString(R.string.photo_frame_empty_folder, Config.getContractNumber().toString()))
            .setPositiveButton(R.string.continue_action) { dialog, _ ->
                binding.progressBar.isVisible = false
                binding.settingsLayout.isVisible = true
                dialog.dismiss()
            }
            .create().show()
    }

    private fun showEndCurrentPhotosDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.photo_frame_title)
            .setMessage("Загрузить новый набор фотографий или повторить просмотр?")
            .setPositiveButton("Повторить") { dialog, _ ->
                binding.viewPager.setCurrentItem(ZERO, false)
                hideSystemUI(window, binding.rootLayout)
                dialog.dismiss()
            }
            .setNegativeButton("Загрузить") { dialog, _ ->
                with(Config.getYandexOAuthToken()) {
                    if (isNullOrEmpty())
                        viewModel.getListPublicResourcesFromNetwork()
                    else
                        viewModel.getResourcesFromNetwork()
                }
                hideSystemUI(window, binding.rootLayout)
                dialog.dismiss()
            }
            .setOnDismissListener {
                // Also covers a dismissal without a button, such as a back press or an outside
                // touch.
                hideSystemUI(window, binding.rootLayout)
            }
            .create().show()
    }

    private fun showBellPopupMenu() {
        val popup = PopupMenu(this, binding.bellContainer)
        with(popup.menu) {
            // The first entry shows the opposite of the current sound setting, so it always works
            // as a toggle.
            if (Config.isPlayBellSound())
                add("Без звука")
            else
                add("Включить звук")
            add("Просмотреть")
            add("Сбросить")
        }
        popup.setOnMenuItemClickListener {
            // Clicks are matched on the literal title text, so any label change here has to be
            // made in both the add calls and these branches.
            when (it.title.toString()) {
                "Включить звук" -> {
                    Config.setPlayBellSound(true)
                    // Turning the sound on stores the setting and starts the repeating beep
                    // through the view model.
                    viewModel.runPlayBeep()
                    it.title = "Без звука"
                }

                "Сбросить" -> {
                    // Reset clears the new-photos folder and stops the beep; the bell is hidden
                    // when NewFolderCleared arrives.
                    viewModel.clearNewFolder()
                    viewModel.cancelPlayBeepTimer()
                }

                "Просмотреть" -> {
                    // View loads the new photos from prefs, and they come back through the
                    // newItems observer, which rewinds to page 0.
                    viewModel.getResourcesFromNewFolderFromPrefs()
                    viewModel.cancelPlayBeepTimer()
                    binding.bellContainer.isVisible = false
                }

                "Без звука" -> {
                    Config.setPlayBellSound(false)
                    viewModel.cancelPlayBeepTimer()
                    it.title = "Включить звук"
                }
            }
            // Returning true marks every click as handled, including titles that match no branch.
            true
        }
        popup.setOnDismissListener {
            hideSystemUI(window, binding.rootLayout)
        }
        popup.show()
    }

    private fun showErrorSnackBar(message: String) {
        val bgColor = ContextCompat.getColor(this, R.color.red_badge)
        val textColor = ContextCompat.getColor(this, R.color.whiteColor)
        val snackBar = Snackbar.make(window.decorView, message, LENGTH_LONG)

        // Moves the snackbar to the top of the screen by changing the gravity of its frame layout
        // params.
        snackBar.view.updateLayoutParams<FrameLayout.LayoutParams> {
            gravity = Gravity.TOP
        }
        snackBar.view.setBackgroundColor(bgColor)
        snackBar.setAnimationMode(ANIMATION_MODE_FADE)
        // Setting the duration to 7,500 ms replaces the LENGTH_LONG passed to make.
        snackBar.duration = 7_500
        snackBar.setTextColor(textColor)
        snackBar.show()
    }

    private fun registerPowerConnectionReceiver() {
        powerConnectionReceiver = PowerConnectionReceiver()
        val powerConnectionFilter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        // These actions are broadcast by the system, and the receiver is registered as exported.
        ContextCompat.registerReceiver(
            this, powerConnectionReceiver, powerConnectionFilter, ContextCompat.RECEIVER_EXPORTED
        )
        // On unplug the screen-saver activity starts in a new, cleared task, which removes this
        // activity from the back stack.
        powerConnectionReceiver?.setChargeListener { isPlugged ->
            if (!isPlugged) {
                val screenSaverIntent = Intent(this@ImageSliderActivity, ScreenSaverActivity::class.java)
                screenSaverIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                startActivity(screenSaverIntent)
            }
        }
    }

    private fun registerChangeScreenSaverReceiver() {
        changeScreenSaverReceiver = ChangeScreenSaverReceiver()
        val changeScreenSaverFilter = IntentFilter().apply { }
        // Registered as not exported; unregisterReceivers removes it in onStop.
        ContextCompat.registerReceiver(
            this, changeScreenSaverReceiver, changeScreenSaverFilter, ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun unregisterReceivers() {
        // Both references are set to null after unregistering, so a second onStop does not
        // unregister the same receiver again.
        powerConnectionReceiver?.let { unregisterReceiver(it) }
        powerConnectionReceiver = null
        changeScreenSaverReceiver?.let { unregisterReceiver(it) }
        changeScreenSaverReceiver = null
    }

    @SuppressLint("CommitTransaction")
    private fun displayScheduleFragment() {
        val scheduleFragment = ScheduleFragment.newInstance()
        // commitAllowingStateLoss lets the add go through even after the state has been saved; the
        // fragment is not put on the back stack.
        supportFragmentManager.beginTransaction()
            .add(binding.scheduleContainer.id, scheduleFragment, "ScheduleFragmentTag")
            .disallowAddToBackStack()
            .commitAllowingStateLoss()
    }

    private fun launchAuthIntent() {
        // The auth intent comes from the view model, and its result is handled by
        // yandexAuthLauncher.
        yandexAuthLauncher.launch(viewModel.getAuthIntent())
    }

    companion object {

        private const val ZERO = 0
        private const val LAUNCHER_SCHEDULERS = "~~~ LAUNCHER_SCHEDULERS"
        private const val SHOW_SETTINGS = "SHOW_SETTINGS"
        private const val SHOW_PREVIEW = "SHOW_PREVIEW"

        // 5 min
        var handlerDelay = 5 * 60 * 1_000L
            private set

        /**
         * The defaults match those used in onCreate, so createIntent(context) opens the settings
         * view without preview.
         */
        fun createIntent(context: Context, showSettings: Boolean = true, showPreview: Boolean = false): Intent {
            return Intent(context, ImageSliderActivity::class.java).apply {
                putExtra(SHOW_SETTINGS, showSettings)
                putExtra(SHOW_PREVIEW, showPreview)
            }
        }
    }
}
