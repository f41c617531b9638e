/*
 * Tests the splash, login and main screens under Robolectric against a stub API server started
 * fresh for each test. setUp clears the process-wide view model factory, points Config and the
 * shared RestClient at the new server, and prepares the host application. tearDown stops the
 * server. The helpers call the server directly over HttpURLConnection, either to log in without
 * the UI or to read and drive its stub endpoints. They also poll the main looper until a condition
 * holds and read the text of the latest MaterialDialog. The tests cover splash routing, call, SMS
 * and QR login, the start-up door dialog, and the contract list with logout.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import dev.zero.application.Config;
import dev.zero.application.network.common.RestClient;
import dev.zero.qr.QrCodeGenerator;
import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndMainTest {
    private static final String PHONE = "9001234567";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        ru.dordedor.domofon.prodomofon.ui.LoggedIn.resetProcess(); // no view model factory of an earlier test's Application
        server = ApiServer.start(0, "stubs/server/data.json");
        Config.setApiBaseUrl(server.baseUrl());
        new RestClient(false); // the shared client (RestClient.getInstance) outlives a test: point it at this stand-in
        Host.prepare(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition before each idle, so a condition that already holds returns at once.
     * After 10 s it throws AssertionError. InterruptedException is rethrown unchecked, so tests
     * that declare no exceptions can call it.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private String http(String method, String path) throws Exception {
        // Stripping "/api/" gives the server root, so each path carries its own "api/" or "stub/"
        // prefix.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl().replace("/api/", "/") + path).openConnection();
        c.setRequestMethod(method);
        // A Bearer header is sent only once a non-empty token is set; before logIn the calls go
        // unauthenticated.
        if (Config.getToken() != null && !Config.getToken().isEmpty()) c.setRequestProperty("Authorization", "Bearer " + Config.getToken());
        // For a status of 400 or more, getInputStream would throw, so the error stream is read and
        // a refused call still returns its body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in as the login screen does (users/request + users/confirm), for the tests of other jobs. */
    private void logIn() throws Exception {
        // Phone and code go in the query string; these calls send no request body.
        http("POST", "api/users/request?phone=" + PHONE);
        String body = http("POST", "api/users/confirm?phone=" + PHONE + "&code=" + server.lastCode(PHONE));
        // The regex keeps only the token value from the JSON. It needs the whole body on one line,
        // because "." does not match a newline.
        Config.setToken(body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
        Config.setLoggedIn(true);
    }

    /**
     * Returns "" when there is no dialog, it is not showing, or it has no content view, so await
     * conditions can call contains safely. The cast expects the latest dialog to be a
     * MaterialDialog.
     */
    private static String dialogText() {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getContentView() != null ? d.getContentView().getText().toString() : "";
    }

    @Test
    public void startShowsLoginWhenLoggedOutAndTheDoorDialogWhenLoggedIn() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleFor moves the main looper's clock 200 ms ahead, so tasks the splash posted with a
        // delay up to then run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Config.setLoggedIn(true);
        splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(DialogActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callCodeLogsInAndAWrongCodeIsRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        TextView phone = activity.findViewById(R.id.phone_editText);
        // The code is then looked up under the ten digits in PHONE, so the screen must send the
        // number without +7 and punctuation.
        phone.setText("+7 (900) 123-45-67");
        activity.findViewById(R.id.sign_in_button).performClick();
        await(() -> server.lastCode(PHONE) != null && activity.findViewById(R.id.codeEditText).isShown());
        TextView code = activity.findViewById(R.id.codeEditText);
        // Picks a code sure to be wrong: "0000", or "1111" when the real code is "0000".
        code.setText("0000".equals(server.lastCode(PHONE)) ? "1111" : "0000");
        activity.findViewById(R.id.codeSendButton).performClick();
        // The refusal shows in a dialog, and the user stays logged out.
        await(() -> dialogText().contains("Wrong confirmation code"));
        assertFalse(Config.isLoggedIn());
        code.setText(server.lastCode(PHONE));
        activity.findViewById(R.id.codeSendButton).performClick();
        await(Config::isLoggedIn);
        // A successful confirmation sets the logged-in flag and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Config.getToken().isEmpty());
    }

    @Test
    public void smsCodeLogsInAfterTheCallWait() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) activity.findViewById(R.id.phone_editText)).setText("+7 (900) 123-45-67");
        activity.findViewById(R.id.sign_in_button).performClick();
        await(() -> activity.findViewById(R.id.codeEditText).isShown());
        activity.findViewById(R.id.sendSmsButton).performClick();     // the button the call's 30 s wait shows
        View sms = activity.findViewById(R.id.smsForm);
        await(sms::isShown);
        ((TextView) sms.findViewById(R.id.sms_editText)).setText(server.lastCode(PHONE));
        // Looked up inside the SMS form, this finds that form's own sign-in button, not the phone
        // screen's button with the same id.
        sms.findViewById(R.id.sign_in_button).performClick();
        await(Config::isLoggedIn);
    }

    @Test
    public void qrLoginEnablesAndStartsTheLauncher() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_video_panel_btn).performClick();
        String androidId = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The hash of this device's ANDROID_ID is sent to the stub endpoint, which confirms it for
        // contract 10245 as if the QR code had been scanned.
        http("GET", "stub/confirm-qr?contract=10245&hash=" + new QrCodeGenerator().getHash(androidId));
        ComponentName launcher = new ComponentName(activity, "com.zero.domofonlauncher.ui.LauncherActivity");
        PackageManager pm = activity.getPackageManager();
        // Enabling the launcher component marks a finished QR login; the launcher is then started
        // and the contract number stored.
        await(() -> pm.getComponentEnabledSetting(launcher) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher.getClassName(), started.getComponent().getClassName());
        assertEquals(10245, Config.getContractNumber());
    }

    @Test
    public void startUpDialogOpensTheDoorAndShowsThePayLinkForADebt() throws Exception {
        logIn();
        DialogActivity activity = Robolectric.setupActivity(DialogActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.open_door_rv) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.open_door_rv)).getAdapter() != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.open_door_rv);
        // A fixed 800x2000 layout makes the RecyclerView create the child views that the loop
        // below searches.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        View panel = null;
        // Takes the first row that has a clickView, a door panel, so rows without one are passed
        // over.
        for (int i = 0; i < list.getChildCount() && panel == null; i++) {
            View v = list.getChildAt(i).findViewById(R.id.clickView);
            if (v != null) panel = v;
        }
        panel.performClick();
        TextView message = dialog.findViewById(R.id.open_door_message);
        // Either outcome passes: the door-opened message, or the payment link that a debt brings
        // up.
        await(() -> message.getText().toString().equals(activity.getString(R.string.door_opeden_go_in))
                || dialog.findViewById(R.id.open_door_payment).isShown());
        // The server's state lists the doors it opened; "[{" means at least one entry.
        assertTrue(http("GET", "stub/state").contains("\"doors\":[{"));
    }

    @Test
    public void mainScreenListsTheContractsAndLogoutClearsTheData() throws Exception {
        logIn();
        // The controller is kept so the activity can be destroyed at the end.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // Fragment 1 is the contract list; the stub data gives it two contracts.
        activity.replaceFragment(1);
        await(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        await(() -> "c1".equals(Config.getContractId()));   // the drawer opens the first contract: it is the current one
        // Logout clears the login flag and the token, then starts the login screen.
        activity.logoutUser();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Config.isLoggedIn());
        assertTrue(Config.getToken().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started before the login screen, so they are skipped until it
        // appears.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screen.pause().stop().destroy();   // off the event bus: a later test's events must not reach it
    }
}
