/*
 * Robolectric tests of the BLE door flow: the switch that starts the scanning service, beacons
 * whose signal decides whether a door opens, a payment error that ends retries, the signal-limit
 * buttons, the restart after boot and the saved code length. Each test gets a fresh LoggedIn in
 * setUp and stops it in tearDown. Results are read back from its stub server's state, whose doors
 * list records each door request. Waits poll with in.waitFor, because the work runs on the app's
 * own threads.
 */
package ru.dordedor.domofon.prodomofon.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;

@RunWith(RobolectricTestRunner.class)
public class NewBLEActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew before each test and stopped after it, so no stub state carries from one test to
     * the next.
     */
    private LoggedIn in;

    @Before
    public void setUp() throws Exception {
        in = new LoggedIn();
        Host.prepare(app);
        // With the required permissions already granted, the activity and the service do not stop
        // to ask for them.
        shadowOf(app).grantPermissions(ConstantsKt.getRequiredPermissionsInitialClient());
        Config.setBleTutorialViewed(true);
    }

    /**
     * Wraps checked exceptions so that the lambdas given to in.waitFor can call it.
     */
    private JsonArray doors() {
        try {
            return in.http("GET", "stub/state", null).getAsJsonArray("doors");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null while no door has been requested, so waitFor(() -> lastDoor() != null) polls until the
     * first request is recorded.
     */
    private JsonObject lastDoor() {
        JsonArray doors = doors();
        return doors.size() == 0 ? null : doors.get(doors.size() - 1).getAsJsonObject();
    }

    @After
    public void tearDown() {
        in.stop();
    }

    /**
     * Drains the started-services queue up to the first BleService intent; the intents it skips
     * are used up, and it returns null once the queue is empty.
     */
    private Intent startedBleService() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(BleService.class.getName())) return i;
        }
        return null;
    }

    /**
     * Starts the service directly with the start-scan action, without going through the activity.
     */
    private void startScanning() {
        Robolectric.buildService(BleService.class,
                new Intent(app, BleService.class).setAction("dev.zero.io_package.Const.BleService.ACTION_START_SCAN"))
                .create().startCommand(0, 1);
    }

    @Test
    public void switchStartsServiceAndBeaconInRangeOpensDoor() throws Exception {
        // Only created, so GPS can be switched off before start and resume, and the switch must
        // then show as off.
        ActivityController<NewBLEActivity> controller = Robolectric.buildActivity(NewBLEActivity.class).create();
        NewBLEActivity activity = controller.get();
        ShadowLocationManager location = shadowOf(activity.getSystemService(LocationManager.class));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.start().resume().visible();
        assertFalse(((CompoundButton) activity.findViewById(R.id.bleSwitch)).isChecked());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Cleared so that startedBleService sees only what the click starts.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.bleSwitch).performClick();
        assertTrue(Config.isBleOn());
        Intent start = startedBleService();
        assertEquals("dev.zero.io_package.Const.BleService.ACTION_START_SCAN", start.getAction());

        // The intent queued by the click is run by hand, since Robolectric only records started
        // services.
        Robolectric.buildService(BleService.class, start).create().startCommand(0, 1);
        Host.beacon("AA:BB:CC:00:00:01", -90);                  // too far for the limit 75
        assertEquals(0, doors().size());
        Host.beacon("AA:BB:CC:00:00:01", -50);                  // the mean of the last signals, 70, is in range
        in.waitFor(() -> lastDoor() != null);
        JsonObject door = lastDoor();
        assertEquals("ble", door.get("reason").getAsString());
        assertEquals("AA:BB:CC:00:00:01", door.get("entrance").getAsString());
        assertEquals("true", door.get("first").getAsString());
        assertEquals("opened", door.get("result").getAsString());
    }

    @Test
    public void paymentErrorStopsRetries() throws Exception {
        startScanning();
        Host.beacon("AA:BB:CC:00:00:03", -60);                  // contract 20777 is in debt: 402
        in.waitFor(() -> lastDoor() != null);
        // Thirty rounds of 100 ms main-looper time plus 20 ms real time give any retry room to
        // happen; a single recorded door afterwards shows there was none.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(1, doors().size());
        assertEquals("debt", lastDoor().get("result").getAsString());
    }

    @Test
    public void rssiButtonsChangeTheLimitWithinBounds() {
        NewBLEActivity activity = Robolectric.buildActivity(NewBLEActivity.class).setup().get();
        TextView rssi = activity.findViewById(R.id.rssi);
        // The limit starts at 75; the test expects five presses up to end at 95 and nine presses
        // down to end at 55, both on screen and in Config.
        assertEquals("75", rssi.getText().toString());
        for (int i = 0; i < 5; i++) activity.findViewById(R.id.btn_plus).performClick();
        assertEquals("95", rssi.getText().toString());
        assertEquals("95", Config.getRSSILimit());
        for (int i = 0; i < 9; i++) activity.findViewById(R.id.btn_minus).performClick();
        assertEquals("55", Config.getRSSILimit());
    }

    @Test
    public void bootStartsTheServiceWhenBleIsOn() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With BLE off, a boot broadcast schedules no alarm.
        assertNull(alarms.getNextScheduledAlarm());

        Config.setBleOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With BLE on, the scheduled alarm's PendingIntent carries the service start for
        // BleService with the scan action.
        Intent start = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BleService.class.getName(), start.getComponent().getClassName());
        assertEquals("dev.zero.io_package.Const.BleService.ACTION_START_SCAN", start.getAction());
    }

    @Test
    public void codeLengthIsSavedOnTheServer() throws Exception {
        CodeSetupDialogActivity activity = Robolectric.buildActivity(CodeSetupDialogActivity.class).setup().get();
        // Idled so the code set up at creation is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView code = activity.findViewById(R.id.codeTVTitle);
        // The shown code ends in 4567, and one press of plus makes it end in 34567, which is one
        // more digit.
        assertTrue(code.getText().toString().endsWith("4567"));
        activity.findViewById(R.id.plusCodeBtn).performClick();
        assertTrue(code.getText().toString().endsWith("34567"));
        activity.findViewById(R.id.saveCodeBtn).performClick();
        // Polls until the saved length of 5 reaches the user data, then until the latest dialog
        // shows.
        in.waitFor(() -> RealmHelper.getUserData(app).getBlePassLength() == 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        in.waitFor(() -> dialog != null && dialog.isShowing());
    }
}
