/*
 * Tests the home-screen door widget under Robolectric. Setup creates a widget and runs its
 * configure screen to bind it to the first of two contracts, then checks that contract 10245 is
 * saved for the widget id. The tests tap the widget's rendered view, then read the lock icon's
 * drawable and the server's recorded doors. From these they tell whether a door opened, the door
 * list was shown, or a gate found over BLE took over.
 */
package dev.zero.application.opendoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.zero.application.Config;
import dev.zero.application.R;
import dev.zero.application.RealmHelper;
import dev.zero.application.network.models.Contract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

import host.Host;
import ru.dordedor.domofon.prodomofon.ble.BleService;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import ru.dordedor.domofon.prodomofon.ui.activity.DomofonWidgetConfigureActivity;

@RunWith(RobolectricTestRunner.class)
public class DomofonWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager, used to create the widget and render its current view.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private LoggedIn in;
    private int id;

    @Before
    public void setUp() throws Exception {
        in = new LoggedIn();
        // Id of the widget under test; the configure screen and Config both key on it.
        id = widgets.createWidget(DomofonWidgetProvider.class, R.layout.widget_layout);
        // The widget's configure screen sets it up for the first contract.
        ActivityController<DomofonWidgetConfigureActivity> c = Robolectric.buildActivity(DomofonWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // One widget host for all contexts, as on a device (Robolectric keeps one per context).
        ((ShadowContextImpl) Shadow.extract(c.get().getBaseContext())).setSystemService(Context.APPWIDGET_SERVICE, AppWidgetManager.getInstance(app));
        // The contract spinner fills asynchronously after setup, so the next step waits for both
        // entries.
        DomofonWidgetConfigureActivity screen = c.setup().get();
        Spinner contracts = screen.findViewById(ru.dordedor.domofon.prodomofon.R.id.contractSpinner);
        in.waitFor(() -> contracts.getCount() == 2);
        // Entry 0 is contract 10245, as the assertion after the click shows.
        contracts.setSelection(0);
        screen.findViewById(ru.dordedor.domofon.prodomofon.R.id.addButton).performClick();
        in.waitFor(screen::isFinishing);
        // The configure screen must finish with RESULT_OK and store 10245 under this widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(10245, Config.getContract(app, id));
    }

    @After
    public void tearDown() {
        in.stop();
    }

    /**
     * The most recent door the server recorded, or null while none has been opened.
     */
    private JsonObject lastDoor() throws Exception {
        JsonArray doors = in.http("GET", "stub/state", null).getAsJsonArray("doors");
        return doors.size() == 0 ? null : doors.get(doors.size() - 1).getAsJsonObject();
    }

    private View widget() {
        return widgets.getViewFor(id);
    }

    /**
     * The resource id the lock icon's drawable was created from, so the tests can compare it with
     * R.drawable values.
     */
    private int lock() {
        return shadowOf(((ImageView) widget().findViewById(R.id.lock_icon)).getDrawable()).getCreatedFromResId();
    }

    private void tap() {
        widget().findViewById(R.id.widget_container).performClick();
        // Idling the main looper runs the work the click posted before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensTheDoorOrShowsTheDoorList() throws Exception {
        // The widget shows the bound contract's apartment and starts with the closed red lock.
        assertEquals("12", ((TextView) widget().findViewById(R.id.contract_apt)).getText().toString());
        assertEquals(R.drawable.closed_lock_red, lock());
        tap();                                                   // four panels: the door list
        // With several panels, a tap starts the door list dialog instead of opening a door.
        assertEquals(DoorListDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Contract c = RealmHelper.getContractByNumber(app, 10245);      // a contract with one panel
        // Dropping the second device and the first device's second panel leaves one panel, so the
        // next tap opens the door directly.
        c.getDevices().remove(1);
        c.getDevices().get(0).getPanels().remove(1);
        tap();
        // The green open lock follows the request, and the server records a door with reason
        // widget for 10245.
        in.waitFor(() -> lock() == R.drawable.opened_lock_green);
        JsonObject door = lastDoor();
        assertEquals("widget", door.get("reason").getAsString());
        assertEquals(10245, door.get("contract").getAsInt());
        in.waitFor(() -> lock() == R.drawable.closed_lock_red);     // 3 s later
    }

    @Test
    public void gateFoundByBleTurnsTheWidgetToGates() throws Exception {
        Host.prepare(app);
        // Scanning needs BLUETOOTH_SCAN, so it is granted before the scan service starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
        Robolectric.buildService(BleService.class,
                new Intent(app, BleService.class).setAction("dev.zero.io_package.Const.BleService.ACTION_START_SCAN")).create().startCommand(0, 1);
        // Reports a beacon at this address with signal strength -50.
        Host.beacon("AA:BB:CC:00:00:02", -50);
        // Once the gate is found, the widget switches to the closed parking icon, and a tap then
        // opens that gate.
        in.waitFor(() -> lock() == R.drawable.ic_parking_closed);
        tap();
        in.waitFor(() -> lock() == R.drawable.ic_parking_opened);
        JsonObject door = lastDoor();
        assertEquals("widget", door.get("reason").getAsString());
        // The door request names the beacon's address as the entrance.
        assertEquals("AA:BB:CC:00:00:02", door.get("entrance").getAsString());
    }
}
