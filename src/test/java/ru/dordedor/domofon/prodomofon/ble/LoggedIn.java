package ru.dordedor.domofon.prodomofon.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.common.RestService;
import dev.zero.application.network.models.TokenResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/** Test setup for issue 12: the API stand-in, a logged-in user with the contracts in the store. */
public final class LoggedIn {
    public static final String PHONE = "9001234567";

    public static ApiServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(0, "stubs/server/data.json");
        Config.setApiBaseUrl(server.baseUrl());
        RestClient client = new RestClient(false);
        client.authRequest(PHONE).subscribe();
        await(() -> server.lastCode(PHONE) != null);
        TokenResponse[] token = new TokenResponse[1];
        client.authConfirm(PHONE, server.lastCode(PHONE), false).subscribe(t -> token[0] = t);
        await(() -> token[0] != null);
        Config.setToken(token[0].getToken());
        Robolectric.buildService(RestService.class,
                Utils.newServiceIntent(app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA")).create().startCommand(0, 1);
        await(() -> RealmHelper.getContracts(app).size() == 2);
        return server;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 6000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The doors the stand-in was asked to open, oldest first. */
    public static JsonArray doors(ApiServer server) {
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl().replace("/api/", "/stub/state")).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("doors");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonObject lastDoor(ApiServer server) {
        JsonArray doors = doors(server);
        return doors.size() == 0 ? null : doors.get(doors.size() - 1).getAsJsonObject();
    }
}
