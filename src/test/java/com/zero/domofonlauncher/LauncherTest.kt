/*
 * Runs the launcher's screens and services under Robolectric against a local API server that setUp
 * starts and points every base URL at, and tearDown stops. Each test builds activities itself,
 * clicks their views, and checks what was started through started(), which drains the
 * application's queue of started activities and returns the last one. A test therefore calls
 * started() once before an action to see only what that action starts. Work that ends off the main
 * thread is awaited with waitFor, which keeps idling the main looper, and contract writes a
 * contract with a chosen number of panels.
 */
package com.zero.domofonlauncher

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.zero.domofonlauncher.service.EndlessService
import com.zero.domofonlauncher.service.ServiceState
import com.zero.domofonlauncher.service.getServiceState
import com.zero.domofonlauncher.ui.BatteryView
import com.zero.domofonlauncher.ui.ImageSliderActivity
import com.zero.domofonlauncher.ui.LauncherActivity
import com.zero.domofonlauncher.ui.ScreenSaverActivity
import com.zero.domofonlauncher.ui.SimpleWebViewActivity
import com.zero.domofonlauncher.ui.UpgradeActivity
import com.zero.domofonlauncher.ui.VideoPanelActivity
import com.zero.domofonlauncher.ui.schedule.ScheduleFragment
import com.zero.domofonlauncher.ui.videopanellist.VideoPanelItemActivity
import com.zero.domofonlauncher.utils.LockScreenService
import dev.zero.application.Config
import dev.zero.application.RealmHelper
import dev.zero.application.network.models.Contract
import dev.zero.application.network.models.ContractDevice
import dev.zero.application.network.models.ContractDevicePanel
import host.Host
import io.realm.RealmList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private lateinit var server: ApiServer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A new server per test, stopped in tearDown, so no test sees another's requests.
        server = ApiServer.start(0, "stubs/server/data.json")
        // One server answers all three clients: with a base ending in "api/", updates get the root
        // with a trailing slash and the disk client the root without it.
        Config.setApiBaseUrl(server.baseUrl())
        Config.setUpdatesBaseUrl(server.baseUrl().removeSuffix("api/"))
        Config.setYandexDiskBaseUrl(server.baseUrl().removeSuffix("/api/"))
        // Every test starts with the device charging at 80 percent; the screen saver tests report
        // other values.
        Host.power(app, true, 80)
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume; the started() call then throws
     * away whatever the launch itself started.
     */
    private fun launcher(): LauncherActivity =
        Robolectric.buildActivity(LauncherActivity::class.java).setup().get().also { started() }

    /** Everything the app has started since the last call; the last one. */
    private fun started(): Intent? {
        var last: Intent? = null
        // Pops started intents until the queue is empty and returns the last popped one, or null
        // when nothing was started.
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    private fun waitFor(seconds: Long = 5, what: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000L
        // Idles the main looper every 20 ms so callbacks posted by background work run; the assert
        // after the loop fails the test if the condition never held within the time.
        while (!what() && System.nanoTime() < end) { idle(); Thread.sleep(20) }
        assertTrue(what())
    }

    @Test
    fun homeScreenShowsTilesAndVersionAndOpensThem() {
        val a = launcher()
        assertEquals("Версия 1.0 (1)", a.findViewById<TextView>(R.id.versionText).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.checkUpgradeBtn).visibility)
        a.findViewById<View>(R.id.photoSliderBtn).performClick()
        assertEquals(ImageSliderActivity::class.java.name, started()!!.component!!.className)
        a.findViewById<View>(R.id.proDomofonBtn).performClick()
        // Checked through resolveActivity, which finds the activity the intent would open, since
        // the intent is compared by what it resolves to and not by a component name.
        assertEquals("ru.dordedor.domofon.prodomofon.ui.activity.MainActivity", app.packageManager.resolveActivity(started()!!, 0)!!.activityInfo.name)
        a.findViewById<View>(R.id.deleteApp).performClick()
        // The delete button starts an intent whose data is the app's package URI.
        assertEquals("package:ru.dordedor.domofon.prodomofon", started()!!.dataString)
    }

    private fun contract(panels: Int) {
        // Always contract c1 with one device d1, so each call replaces the stored contract and
        // only the panel count changes.
        val c = Contract("c1", 5001, "Lenina 1", 0, 0L)
        c.devices = RealmList<ContractDevice>().apply { add(ContractDevice("d1", "sip1",
            RealmList<ContractDevicePanel>().apply { repeat(panels) { add(ContractDevicePanel(it, "p$it")) } })) }
        // copyToRealmOrUpdate overwrites the earlier c1, which lets one test move from zero to one
        // to two panels.
        RealmHelper.getInstance(app).executeTransaction { it.copyToRealmOrUpdate(c) }
        Config.setContractId("c1")
    }

    @Test
    fun camerasOpenThePanelListTheArchiveOrSayThereIsNone() {
        contract(0)
        val a = launcher()
        a.findViewById<View>(R.id.videoStreamBtn).performClick()
        // No panels: only a toast and nothing to open.
        assertEquals("Камеры нет", ShadowToast.getTextOfLatestToast())
        contract(1)
        a.findViewById<View>(R.id.videoStreamBtn).performClick()
        // One panel opens the archive directly, with no list to choose from.
        assertEquals("ru.dordedor.domofon.prodomofon.ui.fragments.videoarchive.VideoArchiveActivity",
            app.packageManager.resolveActivity(started()!!, 0)!!.activityInfo.name)
        contract(2)
        a.findViewById<View>(R.id.videoStreamBtn).performClick()
        val list = started()!!
        assertEquals(VideoPanelItemActivity::class.java.name, list.component!!.className)
        // Built with the started intent so the list screen reads the same extras the launcher
        // passed.
        val panels = Robolectric.buildActivity(VideoPanelItemActivity::class.java, list).setup().get()
        val rv = panels.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        // Two panels give a list of two rows.
        assertEquals(2, rv.adapter!!.itemCount)
    }

    @Test
    fun infoPageLoadsTheWebPage() {
        launcher().findViewById<View>(R.id.infoBtn).performClick()
        val web = Robolectric.buildActivity(SimpleWebViewActivity::class.java, started()).setup().get()
        val wv = web.findViewById<android.webkit.WebView>(R.id.simpleWebView)
        // The shadow WebView records the last URL it was asked to load.
        assertEquals("https://intercom.example/video-pl.html", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun upgradeFindsTheNewerVersionDownloadsItAndAsksToInstall() {
        Host.prepare(app)
        val a = launcher()
        a.findViewById<View>(R.id.checkUpgradeBtn).performClick()
        // The version check answers off the main thread, so the test polls until an activity is
        // queued.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val up = Robolectric.buildActivity(UpgradeActivity::class.java, started()).setup().get()
        assertEquals("Доступна новая версия: 0.16.1", up.findViewById<TextView>(R.id.versionText).text.toString())
        up.findViewById<View>(R.id.installButton).performClick()
        assertEquals(View.VISIBLE, up.findViewById<View>(R.id.loadingProgressBar).visibility)
        // Runs the pending download and the callbacks it posts; progress then climbs until the
        // text reads 100%.
        Host.runDownloads(app); idle()
        waitFor { up.findViewById<TextView>(R.id.loadingTextView).text.toString() == "100%" }
        val install = started()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The finished download is handed over as a view intent for an APK.
        assertEquals("application/vnd.android.package-archive", install.type)
        // The same version as installed: no upgrade.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 127
        // With the installed version code raised to 127, the server's version no longer counts as
        // newer.
        a.findViewById<View>(R.id.checkUpgradeBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Обновлений нет" }
        // No activity started: only the toast answers the check.
        assertEquals(null, started())
    }

    @Test
    fun screenSaverShowsTheBatteryAndLeavesWhenPluggedInDuringTheSchedule() {
        Config.setAlwaysShowPhotoFrame(true)   // every time is in range
        Host.power(app, false, 42)
        // The screen saver is built while on battery at 42 percent.
        val saver = Robolectric.buildActivity(ScreenSaverActivity::class.java).setup().get()
        // Reported again once the screen saver is set up, so the battery view receives this state.
        Host.power(app, false, 42); idle()
        val battery = saver.findViewById<BatteryView>(R.id.batteryView)
        assertEquals(42, battery.percent)
        assertTrue(!battery.isCharging)
        assertEquals(View.VISIBLE, saver.findViewById<View>(R.id.photoFrameReminder).visibility)
        // Drains what the screen saver itself started, so the next check sees only what plugging
        // in starts.
        started()
        // Plugging in while every time is in range opens the slider.
        Host.power(app, true, 43); idle()
        assertEquals(ImageSliderActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun scheduleTakesItemsAndTheAlarmsOpenTheSliderOrTheScreenSaver() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ScheduleFragment.newInstance()).commitNow()
        host.findViewById<View>(R.id.addBtn).performClick(); idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.TimePicker>(R.id.timePicker1).apply { hour = 0; minute = 0 }
        dialog.findViewById<android.widget.TimePicker>(R.id.timePicker2).apply { hour = 23; minute = 59 }
        // Today only, from 00:00: the nearest start is today's next week.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, while the dialog's buttons count
        // Monday as day_0; so Monday (2) picks index 1, day_0, and Sunday (1) picks index 0,
        // day_6.
        dialog.findViewById<View>(listOf(R.id.day_6, R.id.day_0, R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5)[today - 1]).performClick()
        dialog.findViewById<View>(R.id.addScheduleBtn).performClick(); idle()
        assertEquals(1, Config.getScheduleList().size)
        // The stored days are Calendar DAY_OF_WEEK values, not button numbers.
        assertEquals(listOf(today), Config.getScheduleList()[0].dow)
        // A tapped row edits its item; the always switch locks adding.
        val rows = host.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.scheduleList)
        rows.getChildAt(0).performClick(); idle()
        val edit = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        edit.findViewById<android.widget.TimePicker>(R.id.timePicker2).apply { hour = 22; minute = 0 }
        edit.findViewById<View>(R.id.addScheduleBtn).performClick(); idle()
        // Still one item, so saving an edit replaces the item instead of adding one.
        assertEquals(1, Config.getScheduleList().size)
        assertEquals(22, Calendar.getInstance().apply { timeInMillis = Config.getScheduleList()[0].end }.get(Calendar.HOUR_OF_DAY))
        host.findViewById<View>(R.id.alwaysSwitch).performClick(); idle()
        assertTrue(Config.isAlwaysShowPhotoFrame() && !host.findViewById<View>(R.id.addBtn).isEnabled)
        // Switched back off so the saved item, not the always mode, drives the alarms below.
        host.findViewById<View>(R.id.alwaysSwitch).performClick(); idle()
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)   // the user allowed exact alarms
        // The screen saver sets the alarm for the nearest start (after its 20 s wait); the
        // alarm's broadcast opens the slider.
        Host.power(app, false, 50)
        Robolectric.buildActivity(ScreenSaverActivity::class.java).setup()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        waitFor(25) { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.nextScheduledAlarm!!
        val start = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(today, start.get(Calendar.DAY_OF_WEEK))
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY))
        // Six days in milliseconds; the start is a week on, because today's 00:00 has already
        // passed.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 6 * 86_400_000L)
        started()
        // Sends the alarm's PendingIntent by hand, as the alarm would when it fires.
        alarm.operation!!.send(); idle()
        val slider = started()!!
        assertEquals(ImageSliderActivity::class.java.name, slider.component!!.className)
        // The slider sets the alarm for the nearest end (22:00 today, a week on); it opens the screen saver.
        Robolectric.buildActivity(ImageSliderActivity::class.java, slider).setup()
        waitFor(25) { alarms.peekNextScheduledAlarm() != null }
        val endAlarm = alarms.nextScheduledAlarm!!
        assertEquals(22, Calendar.getInstance().apply { timeInMillis = endAlarm.triggerAtTime }.get(Calendar.HOUR_OF_DAY))
        endAlarm.operation!!.send(); idle()
        // The end alarm's broadcast opens the screen saver again.
        assertEquals(ScreenSaverActivity::class.java.name, started()!!.component!!.className)
        // A long press removes the item.
        rows.getChildAt(0).performLongClick(); idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(0, Config.getScheduleList().size)
        // The removal empties both the stored list and the shown rows.
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun aNewScheduleStartsAtTheTimeThePickerShowsWhenLeftAlone() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ScheduleFragment.newInstance()).commitNow()
        host.findViewById<View>(R.id.addBtn).performClick(); idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val shown = dialog.findViewById<android.widget.TimePicker>(R.id.timePicker1)
        dialog.findViewById<android.widget.TimePicker>(R.id.timePicker2).apply { hour = 23; minute = 59 }
        dialog.findViewById<View>(R.id.day_0).performClick()
        dialog.findViewById<View>(R.id.addScheduleBtn).performClick(); idle()
        val start = Calendar.getInstance().apply { timeInMillis = Config.getScheduleList()[0].start }
        // Left untouched, the start picker's shown hour and minute become the saved start.
        assertEquals(shown.hour to shown.minute, start.get(Calendar.HOUR_OF_DAY) to start.get(Calendar.MINUTE))
    }

    @Test
    fun lockScreenServiceRunsInTheForegroundAndEndlessServiceStartsAndStops() {
        val a = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        // Drains every service the launcher started during setup.
        val services = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertTrue(services.any { it.component!!.className == LockScreenService::class.java.name })
        val endless = services.first { it.component!!.className == EndlessService::class.java.name }
        assertEquals("START", endless.action)
        val lock = Robolectric.buildService(LockScreenService::class.java).create().startCommand(0, 1).get()
        // LockScreenService must call startForeground with notification id 1999.
        assertEquals(1999, shadowOf(lock).lastForegroundNotificationId)
        started()
        // Turning the screen off opens the screen saver.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)); idle()
        assertEquals(ScreenSaverActivity::class.java.name, started()!!.component!!.className)
        // Built with the launcher's own START intent, so the service sees the same action.
        val service = Robolectric.buildService(EndlessService::class.java, endless).create().startCommand(0, 1).get()
        assertEquals(ServiceState.STARTED, getServiceState(app))
        a.pause().stop().destroy()
        // Destroying the launcher starts the endless service once more, and the last started
        // intent carries STOP.
        val stop = generateSequence { shadowOf(app).nextStartedService }.last()
        assertEquals("STOP", stop.action)
        // Delivered by hand, since a service built this way gets no commands by itself; STOP makes
        // it stop itself and record the stopped state.
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(ServiceState.STOPPED, getServiceState(app))
    }
}
