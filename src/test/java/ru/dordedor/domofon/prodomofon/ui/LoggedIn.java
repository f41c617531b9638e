package ru.dordedor.domofon.prodomofon.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.lifecycle.ViewModelProvider;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.Utils;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.common.RestService;
import stubs.server.ApiServer;

/** Test support: the API stand-in, a user logged in by token, and the started RestService run. */
public final class LoggedIn {
    public final ApiServer server = ApiServer.start(0, "stubs/server/data.json");
    public final Application app = RuntimeEnvironment.getApplication();

    /** Logs in over the stand-in's users/request + users/confirm and loads the user as the app does. */
    public LoggedIn() throws Exception {
        resetProcess();
        Config.setApiBaseUrl(server.baseUrl());
        new RestClient(false);  // the app builds its client once per process: one for this test's stand-in
        http("POST", "users/request", "phone=9001234567");
        JsonObject token = http("POST", "users/confirm", "phone=9001234567&code=" + server.lastCode("9001234567"));
        Config.setToken(token.get("token").getAsString());
        Config.setUserId(token.get("userId").getAsString());
        Config.setLoggedIn(true);
        Utils.sendActionToRestService(app, "dev.zero.io_package.Const.Service.ACTION_GET_USER_DATA");
        waitFor(() -> RealmHelper.getContractById(app, "c1") != null);
        Config.setContractId("c1");
    }

    /**
     * Robolectric runs every test in one process with a new Application: drops what androidx keeps
     * for the process, here the AndroidViewModel factory holding an earlier test's Application.
     */
    public static void resetProcess() throws ReflectiveOperationException {
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Calls the stand-in as the signed-in user: paths under api/, or its stub/ endpoints. */
    public JsonObject http(String method, String path, String form) throws Exception {
        String url = server.baseUrl().replace("/api/", "/") + (path.startsWith("stub/") ? "" : "api/") + path;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (!Config.getToken().isEmpty()) c.setRequestProperty("Authorization", "Bearer " + Config.getToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        assertTrue(path, c.getResponseCode() < 300);
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("[")) body = "{\"items\":" + body + "}";  // a list answer comes under "items"
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** Runs the RestService intents the app started, as the system would. */
    public void runServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (RestService.class.getName().equals(i.getComponent().getClassName()))
                Robolectric.buildService(RestService.class, i).create().startCommand(0, 1);
        }
    }

    /** Idles the main looper and runs services until the condition holds (at most 5 s). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    public void stop() {
        server.stop();
    }
}
