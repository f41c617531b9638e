package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import dev.zero.application.Config;
import messaging.HmsGmsPushService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the phone and the outside world do for the app in the start and the tests (the host's part,
 * not app code): points the app's settings at the stand-ins on this machine and delivers what
 * devices and services would deliver.
 */
public final class Host {
    private Host() {}

    /** Points the app at the stand-ins named by system properties (set by ./start and the tests). */
    public static void prepare(Application app) {
        String api = System.getProperty("api.base.url");
        if (api != null) Config.setApiBaseUrl(api);
        try {   // the panels' video stream stand-in, in this JVM
            if (api != null) Config.setVideoStreamUrl(stubs.server.VideoStreamServer.start(0).url());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // issue 11: the user has allowed the microphone for calls; the phone plays any sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** A host action of the start runner (not a user's tap); false when there is no such action. */
    public static boolean action(Activity top, String name, String arg) {
        Application app = (Application) top.getApplicationContext();
        switch (name) {
            case "push": {      // push <type> <payload json> | push <type> key=value...: Firebase delivers a data push
                String[] w = arg.trim().split("\\s+", 2);
                Map<String, String> data = new HashMap<>();
                data.put("type", w[0]);
                String rest = w.length > 1 ? w[1].trim() : "";
                if (rest.startsWith("{")) data.put("payload", rest);
                else for (String kv : rest.split("\\s+")) if (kv.contains("=")) data.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                pushService().onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
                runStartedServices(app);
                return true;
            }
            case "token":       // token <value>: Firebase hands the app a new push token
                pushService().onNewToken(arg.trim());
                runStartedServices(app);
                return true;
            case "notification": // notification [tap|accept|decline]: the shade's notifications, or a touch on the latest
                notification(app, arg.trim());
                return true;
            default:
                return false;
        }
    }

    private static HmsGmsPushService pushService() {
        return Robolectric.buildService(HmsGmsPushService.class).create().get();
    }

    /** Runs the services the app has started, as the phone would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                Robolectric.buildService(c, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("! no service " + i.getComponent());
            }
        }
    }

    private static void notification(Application app, String touch) {
        StatusBarNotification[] all = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        if (touch.isEmpty()) {
            for (StatusBarNotification s : all) {
                Notification n = s.getNotification();
                String text = n.contentView != null ? texts(n.contentView.apply(app, null))
                        : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
                System.out.println("(notification " + s.getId() + ": " + text + (n.fullScreenIntent != null ? " / accept, decline" : "") + ")");
            }
            return;
        }
        // The call notification's accept button sends its full-screen intent, decline its delete intent.
        for (StatusBarNotification s : all) {
            Notification n = s.getNotification();
            PendingIntent p = touch.equals("accept") ? n.fullScreenIntent : touch.equals("decline") ? n.deleteIntent : n.contentIntent;
            if (p == null || (n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE)) != 0) continue;
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            if (touch.equals("tap") && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(s.getId());
            }
            return;
        }
        throw new IllegalStateException("no notification to " + touch);
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
