package ru.dordedor.domofon.prodomofon.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.network.models.Contract;
import dev.zero.application.network.common.RestClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import stubs.server.VideoStreamServer;

/** The API and video stream stand-ins, and a user logged in through the stand-in's users/request + users/confirm. */
public abstract class VideoTestBase {
    protected ApiServer api;
    protected VideoStreamServer video;

    @Before
    public void startStandIns() throws Exception {
        api = ApiServer.start(0, "stubs/server/data.json");
        video = VideoStreamServer.start(0, "sip101", "sip201");
        Config.setApiBaseUrl(api.baseUrl());
        Config.setVideoStreamUrl(video.url());
        http("POST", "users/request", "phone=9001234567&call=true");
        JsonObject token = http("POST", "users/confirm", "phone=9001234567&code=" + api.lastCode("9001234567"));
        Config.setToken(token.get("token").getAsString());
        Config.setUserId(token.get("userId").getAsString());
        new RestClient(false);
    }

    /** Stores the user's contracts from users/me, as the app's login does. */
    protected void storeContracts() throws Exception {
        Contract[] contracts = new Gson().fromJson(http("GET", "users/me", null).get("contracts"), Contract[].class);
        boolean[] done = new boolean[1];
        RealmHelper.updateContracts(RuntimeEnvironment.getApplication(), Arrays.asList(contracts), () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @After
    public void stopStandIns() throws Exception {
        video.stop();
        api.stop();
    }

    protected JsonObject http(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl().replace("/api/", "/") + (path.startsWith("stub/") ? "" : "api/") + path).openConnection();
        c.setRequestMethod(method);
        if (Config.getToken() != null) c.setRequestProperty("Authorization", "Bearer " + Config.getToken());
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
