package ru.dordedor.domofon.prodomofon.video;

import com.google.gson.JsonObject;

import dev.zero.application.Config;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import stubs.server.VideoStreamServer;

/** The API and video stream stand-ins, and a user logged in (test support LoggedIn) with contract c1 current. */
public abstract class VideoTestBase {
    protected LoggedIn env;
    protected VideoStreamServer video;

    @Before
    public void startStandIns() throws Exception {
        env = new LoggedIn();
        video = VideoStreamServer.start(0, stubs.server.ApiServer.cameraDevices("stubs/server/data.json"));   // the devices with a camera panel, as in the start
        Config.setVideoStreamUrl(video.url());
    }

    @After
    public void stopStandIns() throws Exception {
        video.stop();
        env.stop();
    }

    protected JsonObject http(String method, String path, String form) throws Exception {
        return env.http(method, path, form);
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        env.waitFor(condition);
    }
}
