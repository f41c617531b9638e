/*
 * Tests the lock-screen notification that lets the user step through a contract's panels and open
 * one. Turning the screen off posts notification 9903. Its buttons start RestService, and tap()
 * hands each started intent to one service kept for the whole test, then re-reads the rendered
 * text. The server's state shows which device and panel a door request named.
 */
package dev.zero.application.opendoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zero.application.Config;
import dev.zero.application.R;
import dev.zero.application.RealmHelper;
import dev.zero.application.network.common.RestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.dordedor.domofon.prodomofon.ui.LoggedIn;

@RunWith(RobolectricTestRunner.class)
public class OpenDoorNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoggedIn in;
    private ServiceController<RestService> service;

    @Before
    public void setUp() throws Exception {
        in = new LoggedIn();
        // Empties the started-service queue so tap() begins with the notification's own intents.
        shadowOf(app).clearStartedServices();
        // One created service receives every tapped intent across the test.
        service = Robolectric.buildService(RestService.class).create();
    }

    /**
     * Checked exceptions are rethrown unchecked so waitFor lambdas can call this.
     */
    private JsonArray doors() {
        try {
            return in.http("GET", "stub/state", null).getAsJsonArray("doors");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject lastDoor() {
        JsonArray doors = doors();
        return doors.size() == 0 ? null : doors.get(doors.size() - 1).getAsJsonObject();
    }

    @After
    public void tearDown() {
        in.stop();
    }

    private View shown() {
        // Null while notification 9903 is not posted; otherwise its RemoteViews are inflated so
        // the tests can read the texts.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9903);
        return n == null ? null : n.contentView.apply(app, null);
    }

    private String panel() {
        return ((TextView) shown().findViewById(R.id.panelTextView)).getText().toString();
    }

    /** Taps a button of the notification; what it starts reaches the running service. */
    private void tap(int button) {
        shown().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Skips started intents aimed at other services until RestService's intent turns up or the
        // queue runs out.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(RestService.class.getName()));
        // Delivers the intent to the running service; idling afterwards lets the notification
        // update.
        service.withIntent(started).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsPanelsToWalkAndOpen() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The first panel of contract c1 is shown first, together with c1's address.
        assertEquals("Подъезд 1", panel());
        assertEquals(RealmHelper.getContractById(app, "c1").getReadableAddress(),
                ((TextView) shown().findViewById(R.id.addressTextView)).getText().toString());

        // Next moves to the second panel, the gate; opening it records device dev-101 and panel
        // gate.
        tap(R.id.nextButton);
        assertEquals("Ворота", panel());
        tap(R.id.openDoorButton);
        in.waitFor(() -> lastDoor() != null);
        JsonObject door = lastDoor();
        assertEquals("dev-101", door.get("device").getAsString());
        assertEquals("gate", door.get("panel").getAsString());

        // From the gate, two steps back pass the first panel and wrap round to the last one, the
        // lift.
        tap(R.id.previousButton);
        tap(R.id.previousButton);
        assertEquals("Лифт", panel());

        // Unlocking removes the notification; turning the screen on shows it again at the same
        // panel.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Лифт", panel());

        Config.setContractId("c2");                                    // two panels: the fourth is gone
        // After switching to c2, the next screen-off shows c2's address.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RealmHelper.getContractById(app, "c2").getReadableAddress(),
                ((TextView) shown().findViewById(R.id.addressTextView)).getText().toString());
    }
}
