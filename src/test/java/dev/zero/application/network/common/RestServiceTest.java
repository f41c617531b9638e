/*
 * Drives RestService against a local API server loaded from data.json and checks what it announces
 * on the EventBus. Each test starts a fresh server and points Config at it. The test registers
 * itself as a subscriber and records every RestServiceEvent action in arrival order. A token is
 * obtained through the two-step phone login. Intents are delivered by building the service by
 * hand, since Robolectric records started services instead of running them.
 */
package dev.zero.application.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.eventbus.RestServiceEvent;
import dev.zero.application.network.models.TokenResponse;
import dev.zero.application.network.models.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {
    /**
     * Phone used for login; the server's data links it to client id 1001 and two contracts, as the
     * first test asserts.
     */
    private static final String PHONE = "9001234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<RestServiceEvent.Action> events = new ArrayList<>();
    private ApiServer server;
    private RestClient client;

    @Before
    public void setUp() {
        server = ApiServer.start(0, "stubs/server/data.json");
        Config.setApiBaseUrl(server.baseUrl());
        client = new RestClient(false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so unregistering keeps this instance from
        // collecting events from later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(RestServiceEvent event) {
        events.add(event.getAction());
    }

    /**
     * Polls the condition every 20 ms for up to 5 s and idles the main looper each round so posted
     * callbacks run; the final assert fails the test on timeout.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Logs in as PHONE: asks for a code, waits until the server has issued one, confirms it, and
     * stores the returned token in Config for later requests.
     */
    private void logIn() throws InterruptedException {
        client.authRequest(PHONE).subscribe();
        await(() -> server.lastCode(PHONE) != null);
        // A one-element array lets the subscribe lambda hand the token out.
        TokenResponse[] token = new TokenResponse[1];
        client.authConfirm(PHONE, server.lastCode(PHONE), false).subscribe(t -> token[0] = t);
        await(() -> token[0] != null);
        Config.setToken(token[0].getToken());
    }

    private void send(Intent intent) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(RestService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void userDataIsFetchedStoredAndAnnounced() throws Exception {
        logIn();
        // Under Robolectric the started service is only recorded; the next line takes that intent
        // and delivers it.
        Utils.sendActionToRestService(app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA");
        send(shadowOf(app).getNextStartedService());
        // USER_UPDATED is checked once DATA_LOADED has arrived, so it must have been posted by
        // then.
        await(() -> events.contains(RestServiceEvent.Action.DATA_LOADED));
        assertTrue(events.contains(RestServiceEvent.Action.USER_UPDATED));
        User user = RealmHelper.getUserData(app);
        assertEquals(PHONE, user.getPhone());
        assertEquals(1001, user.getClientId());
        assertEquals(2, RealmHelper.getContracts(app).size());
        assertTrue(RealmHelper.getContractByNumber(app, 10245).isOwnedByUser());
    }

    @Test
    public void errorsAreHandledByCode() throws Exception {
        Config.setLoggedIn(true);
        Config.setToken("");                  // no token: the server answers 401
        send(Utils.newServiceIntent(app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA"));
        await(() -> events.contains(RestServiceEvent.Action.NEED_AUTH));
        // Handling NEED_AUTH also clears the logged-in flag.
        assertFalse(Config.isLoggedIn());

        logIn();
        // The server rejects phone 123, and its message reaches the user as a toast.
        send(Utils.newServiceIntent(app, "dev.zero.io_package.Const.Service.ACTION_NEW_PHONE")
                .putExtra("KEY_PHONE", "123").putStringArrayListExtra("KEY_LIST_CONTRACT_ID", new ArrayList<>(List.of("c1"))));
        await(() -> events.contains(RestServiceEvent.Action.ERROR));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Wrong phone number"));

        // The server's control endpoint sits beside /api/; setting upgradeRequired makes the next
        // user-data request end in UPDATE_REQUIRED, as the wait below checks.
        URL set = new URL(server.baseUrl().replace("/api/", "/stub/set?upgradeRequired=true"));
        assertEquals(200, ((HttpURLConnection) set.openConnection()).getResponseCode());
        send(Utils.newServiceIntent(app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA"));
        await(() -> events.contains(RestServiceEvent.Action.UPDATE_REQUIRED));
    }
}
