package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dev.zero.application.Config;
import messaging.HmsGmsPushService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * What the phone and the outside world do for the app in the start and the tests (the host's part,
 * not app code): points the app's settings at the stand-ins on this machine and delivers what
 * devices and services would deliver.
 */
public final class Host {
    private Host() {}

    /** The Yandex Disk stand-in of this JVM (set by prepare). */
    public static stubs.server.DiskServer disk;

    /** Points the app at the stand-ins named by system properties (set by ./start and the tests). */
    public static void prepare(Application app) {
        String api = System.getProperty("api.base.url");
        if (api != null) Config.setApiBaseUrl(api);
        if (api != null) Config.setUpdatesBaseUrl(api.replaceFirst("api/$", ""));
        power(app, true, 80);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        try {   // the panels' video stream stand-in, in this JVM
            if (api != null) Config.setVideoStreamUrl(stubs.server.VideoStreamServer.start(0).url());
            if (api != null) Config.setYandexDiskBaseUrl((disk = stubs.server.DiskServer.start(0)).baseUrl());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        sounds();
        ShadowNfcAdapter.setNfcHardwareExists(true);             // the phone has NFC, switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // a phone always has an ANDROID_ID (Robolectric leaves it unset); the QR login hashes it
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // Bluetooth on, allowed with location
        shadowOf(app).grantPermissions(ru.dordedor.domofon.prodomofon.ble.ConstantsKt.getRequiredPermissionsInitialClient());
        // issue 11: the user has allowed the microphone for calls; the phone plays any sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** The phone plays any sound it is given (a second long). */
    public static void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** An NFC tag with this id (hex) is held to the phone: the reader-mode callback gets it. */
    public static void nfc(Activity top, String hexId) {
        byte[] id = new java.math.BigInteger("01" + hexId, 16).toByteArray();
        Tag tag = Tag.createMockTag(java.util.Arrays.copyOfRange(id, 1, id.length), new int[0], new Bundle[0], 0L);
        shadowOf(NfcAdapter.getDefaultAdapter(top)).dispatchTagDiscovered(tag);
    }

    /** An iBeacon of an entrance (major 0xDEAD, minor 0xBEEF) is heard by the running BLE scans. */
    public static void beacon(String mac, int rssi) {
        byte[] rec = new byte[30];
        System.arraycopy(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, rec, 0, 9);
        System.arraycopy(new byte[]{(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF, (byte) 0xC5}, 0, rec, 25, 5);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(rec), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The charger: a sticky battery state, then the plug event (issue 14). */
    public static void power(Context app, boolean plugged, int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /** The download manager: fetches each pending request into its destination and reports it done. */
    public static void runDownloads(Context app) throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id <= shadowOf(dm).getRequestCount() + 1; id++) {
            DownloadManager.Request r = shadowOf(dm).getRequest(id);
            if (r == null || shadowOf(r).getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(r).getUri().toString()).openConnection();
            for (android.util.Pair<String, String> h : shadowOf(r).getRequestHeaders()) c.setRequestProperty(h.first, h.second);
            File out = new File(shadowOf(r).getDestination().getPath());
            out.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream()) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(r).setTotalSize(out.length());
            shadowOf(r).setBytesSoFar(out.length());
            shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** A host action of the start runner (not a user's tap); false when there is no such action. */
    public static boolean action(Activity top, String name, String arg) {
        Application app = (Application) top.getApplicationContext();
        switch (name) {
            case "power": {     // power on|off [percent]
                String[] a = arg.trim().split("\\s+");
                power(top.getApplicationContext(), a[0].equals("on"), a.length > 1 ? Integer.parseInt(a[1]) : 80);
                return true;
            }
            case "share":       // share [n]: another app shares n pictures
                share(top, Integer.parseInt(arg.isEmpty() ? "2" : arg.trim()));
                return true;
            case "photo":       // photo <folder path>: another device adds a picture on the Disk
                disk.put(Config.getYandexOAuthToken(), arg.trim(), png(Color.BLUE));
                return true;
            case "beacon": {    // beacon <mac> <rssi>: an entrance's BLE beacon is heard (issue 12)
                String[] a = arg.trim().split("\\s+");
                runStartedServices(app);
                beacon(a[0], Integer.parseInt(a[1]));
                return true;
            }
            case "nfc":         // nfc <tag id in hex>
                nfc(top, arg);
                return true;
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

    /** Another app shares n pictures (the user has let the app read images). */
    public static void share(Activity from, int n) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            File f = new File(from.getExternalFilesDir("shared"), "photo" + i + ".png");
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(png(Color.HSVToColor(new float[]{i * 60f, 0.5f, 0.9f})));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            uris.add(Uri.fromFile(f));
        }
        shadowOf(from.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        from.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    }

    /** A picture in one colour, as a PNG. */
    public static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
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
