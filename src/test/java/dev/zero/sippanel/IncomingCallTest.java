/*
 * Robolectric tests for incoming calls and pushes against a local server. ringAndPush asks the
 * server to hold a call and feeds its push payload to HmsGmsPushService, which should post call
 * notification 9901 and start the ringtone. accept then opens CallActivity from the notification's
 * full-screen intent and waits for SIP registration. Tests press the call screen's buttons and
 * read the server's state for the call's state and the doors opened. Other tests cover a chat
 * message push, a new push token, and the launcher, whose polling starts CallActivity without a
 * push.
 */
package dev.zero.sippanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.domofonlauncher.ui.LauncherActivity;

import dev.zero.application.Config;
import dev.zero.application.RealmHelper;
import dev.zero.application.network.models.SupportMessage;
import dev.zero.sippanel.ui.CallActivity;
import host.Host;
import messaging.HmsGmsPushService;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Pushes, the incoming-call notification, CallActivity and the launcher's long poll. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private LoggedIn in;
    private Application app;
    /**
     * Saved when the test object is created and put back in tearDown.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        in = new LoggedIn();
        app = in.app;
        Host.prepare(app);
    }

    @After
    public void tearDown() {
        // Stops the shared ringtone so the next test starts silent.
        RingtoneHelper.INSTANCE.stopPlaying(app);
        in.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);   // LauncherActivity's restarts the process
    }

    @Test
    public void sipPushOfHeldCallShowsCallNotificationAndRings() throws Exception {
        JsonObject ring = ringAndPush();
        Notification n = callNotification();
        // The full-screen intent must open CallActivity.
        assertEquals(CallActivity.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // The call notification's title is the address from the held call's payload.
        assertEquals(ring.getAsJsonObject("payload").get("address").getAsString(),
                ((TextView) n.contentView.apply(app, null).findViewById(R.id.tvTitle)).getText().toString());
        waitFor(RingtoneHelper.INSTANCE::isPlaying);
    }

    @Test
    public void sipPushOfCallNoLongerHeldShowsNothing() throws Exception {
        // The held call is ended on the server, using its room, user and call id, before the push
        // arrives, so the push refers to a call that is gone.
        JsonObject p = json(get("stub/ring")).getAsJsonObject("payload");
        get("sip/call/endcall/" + p.get("room").getAsString() + "/" + p.get("user").getAsString() + "/" + p.get("callId").getAsInt());
        push("sip", "payload", p.toString());
        // No notification is expected, so there is no condition to wait on; a fixed pause lets the
        // push handling finish before the checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callNotification());
        assertFalse(RingtoneHelper.INSTANCE.isPlaying());
    }

    @Test
    public void sipNotifyCancelStopsRinging() throws Exception {
        ringAndPush();
        waitFor(RingtoneHelper.INSTANCE::isPlaying);
        // A cancel push must stop the ringing and remove the call notification at once, with no
        // waiting.
        push("sip-notify", "action", "cancel");
        assertFalse(RingtoneHelper.INSTANCE.isPlaying());
        assertNull(callNotification());
    }

    @Test
    public void acceptOpensCallActivityWhichRegistersCallsAndAccepts() throws Exception {
        ringAndPush();
        CallActivity a = accept();
        // Opening the call screen registers this SIP account.
        assertEquals("sip:7001@127.0.0.1", Config.getSipAccountID());
        a.findViewById(R.id.ivAcceptCall).performClick();
        // The server confirms the accept: the first call's state turns accepted, and the screen
        // stays open.
        waitFor(() -> "accepted".equals(callState()));
        assertFalse(RingtoneHelper.INSTANCE.isPlaying());
        assertFalse(a.isFinishing());
    }

    /** Before the microphone is allowed, the call screen already opens the panel's video. */
    @Test
    public void callScreenOpensTheVideoBeforeTheMicrophoneIsAllowed() throws Exception {
        ringAndPush();
        // With the microphone denied, the call screen still shows the video and asks for the
        // permission.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        callNotification().fullScreenIntent.send();
        CallActivity a = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.videoContainer).getVisibility());
        // The user allows it on the permission screen: the call goes on.
        android.app.Activity ask = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The answer must carry the request code the screen used, taken from its last permission
        // request.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Registration follows the grant, so the SIP account id becomes non-empty.
        waitFor(() -> !Config.getSipAccountID().isEmpty());
    }

    @Test
    public void beforeAcceptSpeakerSilencesOpenDoorOpensAndRejectEnds() throws Exception {
        ringAndPush();
        CallActivity a = accept();
        waitFor(RingtoneHelper.INSTANCE::isPlaying);
        // Before the call is accepted, the speaker button silences the ringtone.
        a.findViewById(R.id.ivSpeaker).performClick();
        assertFalse(RingtoneHelper.INSTANCE.isPlaying());
        a.findViewById(R.id.ivOpenDoor).performClick();
        // The door request is recorded with reason sip, and a dialog then shows on the call
        // screen.
        waitFor(() -> doors().contains("\"reason\":\"sip\""));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Rejecting ends the call on the server and finishes the screen.
        a.findViewById(R.id.ivRejectCall).performClick();
        waitFor(() -> "ended".equals(callState()));
        waitFor(a::isFinishing);
    }

    @Test
    public void afterAcceptSpeakerSwitchesAndEndEnds() throws Exception {
        ringAndPush();
        CallActivity a = accept();
        a.findViewById(R.id.ivAcceptCall).performClick();
        waitFor(() -> "accepted".equals(callState()));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // After the accept, the speaker button flips speakerphone from whatever state it was in.
        boolean speaker = audio.isSpeakerphoneOn();
        a.findViewById(R.id.ivSpeaker).performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        a.findViewById(R.id.ivOpenDoor).performClick();
        waitFor(() -> doors().contains("\"reason\":\"sip\""));
        a.findViewById(R.id.ivRejectCall).performClick();
        waitFor(() -> "ended".equals(callState()));
        waitFor(a::isFinishing);
    }

    @Test
    public void messagePushStoresMessageNotifiesAndTapOpensChat() throws Exception {
        // The server builds a support-chat push for the text Hello, and its payload is fed to the
        // push service.
        JsonObject reply = json(get("stub/reply?text=Hello")).getAsJsonObject("push");
        push("message", "payload", reply.get("payload").getAsString());
        // The message ends up stored in Realm and shown in a notification whose id is the hash
        // code of the string message.
        assertEquals("Hello", RealmHelper.getInstance(app).where(SupportMessage.class).findAll().get(0).getText());
        Notification n = notification("message".hashCode());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping it opens MainActivity with the flag that jumps straight to the messages.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("JUST_SHOW_MESSAGES_FRAGMENT", false));
    }

    @Test
    public void newTokenIsSentToTheStandIn() throws Exception {
        // The new token is reported to the server; the state string must hold it next to hms 0, in
        // exactly this field order.
        Robolectric.buildService(HmsGmsPushService.class).create().get().onNewToken("token-1");
        waitFor(() -> state().contains("\"token\":\"token-1\",\"hms\":\"0\""));
    }

    @Test
    public void launcherLongPollOpensCallActivityAndCallEndReturns() throws Exception {
        Config.setYandexDiskBaseUrl(in.server.baseUrl().replace("/api/", ""));   // the launcher's photo frame asks the Disk: on this machine
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> json(get("stub/push?type=empty&action=keepalive")).get("queued").getAsInt() > 0);   // an idle poll's answer
        JsonObject[] ring = new JsonObject[1];
        // The ring reply is kept for its payload, which the end-call request needs later.
        waitFor(() -> (ring[0] = json(get("stub/ring"))).get("queued").getAsInt() > 0);
        Intent[] started = new Intent[1];
        // The launcher starts CallActivity by itself once its poll delivers the ring.
        waitFor(() -> (started[0] = startedCall()) != null);
        // The launcher is paused and stopped as if the call screen covered it.
        launcher.pause().stop();
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, started[0]).setup();
        CallActivity a = call.get();
        // The address fills once the call screen has the call's details.
        waitFor(() -> ((TextView) a.findViewById(R.id.tvAddress)).getText().length() > 0);
        JsonObject p = ring[0].getAsJsonObject("payload");
        get("sip/call/endcall/" + p.get("room").getAsString() + "/" + p.get("user").getAsString() + "/" + p.get("callId").getAsInt());
        waitFor(a::isFinishing);
        call.pause().stop().destroy();
        // Back at the launcher, a second ring must start CallActivity again, which shows that
        // polling went on.
        launcher.restart().resume();
        assertFalse(launcher.get().isFinishing());
        waitFor(() -> json(get("stub/ring")).get("queued").getAsInt() > 0);   // back at the launcher, still polling
        waitFor(() -> startedCall() != null);
        // The launcher is finished and destroyed before tearDown restores the crash handler.
        launcher.get().finish();
        launcher.pause().stop().destroy();
    }

    // --- helpers

    private JsonObject ringAndPush() throws Exception {
        // Asks the server to hold a new call; the reply carries the push payload as a string and
        // the call's details under payload.
        JsonObject ring = json(get("stub/ring"));
        push("sip", "payload", ring.getAsJsonObject("push").get("payload").getAsString());
        waitFor(() -> callNotification() != null);
        return ring;
    }

    private void push(String type, String key, String value) {
        // Map.of rejects duplicate keys, so key must differ from type.
        Map<String, String> data = Map.of("type", type, key, value);
        // Each push gets a new service instance; idling afterwards runs what it posted to the main
        // thread.
        Robolectric.buildService(HmsGmsPushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification callNotification() {
        return notification(9901);
    }

    private Notification notification(int id) {
        // Scans the active notifications for the id and returns null when none has it.
        for (StatusBarNotification n : notifications().getActiveNotifications()) if (n.getId() == id) return n.getNotification();
        return null;
    }

    private CallActivity accept() throws Exception {
        callNotification().fullScreenIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        CallActivity a = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // The SIP account id becomes non-empty once the call screen has registered.
        waitFor(() -> !Config.getSipAccountID().isEmpty());
        return a;
    }

    /** The next CallActivity started (the launcher starts other screens too). */
    private Intent startedCall() {
        // Consumes started activities until it finds a CallActivity; other intents are dropped,
        // and null means the queue ran dry.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && CallActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String state() {
        return get("stub/state");
    }

    private String doors() {
        return json(state()).getAsJsonArray("doors").toString();
    }

    private String callState() {
        // State of the first call in the server's list.
        return json(state()).getAsJsonArray("calls").get(0).getAsJsonObject().get("state").getAsString();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        in.waitFor(condition);
    }

    /** A GET on the stand-in outside /api/ (its /stub/ and /sip/ endpoints). */
    private String get(String path) {
        // The whole body is read as UTF-8 text, and try-with-resources closes the stream.
        try (InputStream s = new URL(in.server.baseUrl().replace("/api/", "/") + path).openStream()) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Wrapped unchecked so the helper works inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }
}
