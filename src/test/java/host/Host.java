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
            if (api != null) Config.setVideoStreamUrl(stubs.server.VideoStreamServer.start(0, stubs.server.ApiServer.cameraDevices("stubs/server/data.json")).url());
            if (api != null) Config.setYandexDiskBaseUrl((disk = stubs.server.DiskServer.start(0)).baseUrl());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        sounds();
        firebase(app);
        ShadowNfcAdapter.setNfcHardwareExists(true);             // the phone has NFC, switched on
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // a phone always has an ANDROID_ID (Robolectric leaves it unset); the QR login hashes it
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // Bluetooth on, allowed with location
        shadowOf(app).grantPermissions(ru.dordedor.domofon.prodomofon.ble.ConstantsKt.getRequiredPermissionsInitialClient());
        // The user has allowed the microphone for calls; the phone plays any sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());   // a back camera (the QR scanner's)
    }

    /** The phone's contacts for the start: the provider with two contacts, and the contacts app that picks a phone number. */
    public static void contacts(Application app) {
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        for (String[] c : new String[][]{{"Мама", "+7 900 765-43-21"}, {"Соседка", "+7 900 555-33-44"}}) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.ContactsContract.Data.DISPLAY_NAME, c[0]);
            v.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, c[1]);
            app.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, v);
        }
        android.content.ComponentName picker = new android.content.ComponentName("com.android.contacts", "com.android.contacts.activities.ContactSelectionActivity");
        android.content.IntentFilter pick = android.content.IntentFilter.create(Intent.ACTION_PICK, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pick);
    }

    /** Firebase as the phone's merged manifest (FirebaseInitProvider, ComponentDiscoveryService) and
     * google-services values set it up: the default FirebaseApp with Crashlytics and Messaging. No call
     * may reach Google from here: data collection is off (Crashlytics keeps its log on the phone and
     * fetches no settings), and the push token comes from the host (PushTokens; the token action).
     * The build id is in values/crashlytics.xml, as the Crashlytics Gradle plugin would put it. */
    static void firebase(Application app) {
        if (!com.google.firebase.FirebaseApp.getApps(app).isEmpty()) return;
        android.content.pm.ServiceInfo s = new android.content.pm.ServiceInfo();
        s.packageName = app.getPackageName();
        s.name = com.google.firebase.components.ComponentDiscoveryService.class.getName();
        s.metaData = new Bundle();
        for (String r : new String[]{"com.google.firebase.crashlytics.CrashlyticsRegistrar", "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                "com.google.firebase.messaging.FirebaseMessagingRegistrar", PushTokens.class.getName()}) {
            s.metaData.putString("com.google.firebase.components:" + r, "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(app.getPackageManager()).addOrUpdateService(s);
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putBoolean("firebase_data_collection_default_enabled", false);
        Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
        com.google.firebase.FirebaseApp.initializeApp(app, new com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:100000000000:android:0000000000000000").setProjectId("host").setApiKey("host").setGcmSenderId("100000000000").build());
        Thread.setDefaultUncaughtExceptionHandler(crashes);   // the host's crashes stay the host's (Crashlytics would only keep them here)
    }

    /** The start's ContextImpl, where Robolectric's differs from a phone: the phone has one widget service (Robolectric, one per
     * context), and it posts the sticky broadcasts a new receiver matches to its handler, after registerReceiver has returned, so
     * the listeners the app sets just after registering get them (Robolectric hands them over inside registerReceiver). */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Phone extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.RealObject private Context self;

        @Override @org.robolectric.annotation.Implementation
        protected Object getSystemService(String name) {
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            boolean other = Context.APPWIDGET_SERVICE.equals(name) && app != null && app.getBaseContext() != null && app.getBaseContext() != self;
            return other ? app.getSystemService(name) : super.getSystemService(name);
        }

        @Override @org.robolectric.annotation.Implementation
        protected Intent registerReceiver(android.content.BroadcastReceiver r, android.content.IntentFilter f) { return posted(r, f, null, () -> super.registerReceiver(r, f)); }
        @Override @org.robolectric.annotation.Implementation
        protected Intent registerReceiver(android.content.BroadcastReceiver r, android.content.IntentFilter f, int flags) { return posted(r, f, null, () -> super.registerReceiver(r, f, flags)); }
        @Override @org.robolectric.annotation.Implementation
        protected Intent registerReceiver(android.content.BroadcastReceiver r, android.content.IntentFilter f, String p, android.os.Handler h) { return posted(r, f, h, () -> super.registerReceiver(r, f, p, h)); }
        @Override @org.robolectric.annotation.Implementation
        protected Intent registerReceiver(android.content.BroadcastReceiver r, android.content.IntentFilter f, String p, android.os.Handler h, int flags) { return posted(r, f, h, () -> super.registerReceiver(r, f, p, h, flags)); }

        private Intent posted(android.content.BroadcastReceiver r, android.content.IntentFilter f, android.os.Handler h, java.util.function.Supplier<Intent> register) {
            Map<String, Intent> sticky = org.robolectric.util.ReflectionHelpers.getField(
                    org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "stickyIntents");
            Map<String, Intent> held = new java.util.LinkedHashMap<>(sticky);
            if (r != null) sticky.clear();
            try {
                register.get();
            } finally {
                sticky.putAll(held);
            }
            Intent first = null;
            for (Intent i : held.values()) {
                if (!f.matchAction(i.getAction())) continue;
                if (first == null) first = i;
                if (r != null) new android.os.Handler(h != null ? h.getLooper() : android.os.Looper.getMainLooper()).post(() -> {
                    if (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == r))
                        r.onReceive(org.robolectric.util.ReflectionHelpers.callInstanceMethod(self, "getOuterContext"), i);
                });
            }
            return first;
        }
    }

    /** The push token service as the host plays it: a phone without Google Play services gets no token
     * (the token action hands one over). */
    public static final class PushTokens implements com.google.firebase.components.ComponentRegistrar, com.google.firebase.iid.internal.FirebaseInstanceIdInternal {
        @Override public java.util.List<com.google.firebase.components.Component<?>> getComponents() {
            return java.util.Collections.singletonList(com.google.firebase.components.Component.builder(com.google.firebase.iid.internal.FirebaseInstanceIdInternal.class).factory(c -> new PushTokens()).build());
        }
        @Override public String getId() { return "host"; }
        @Override public String getToken() { return null; }
        @Override public com.google.android.gms.tasks.Task<String> getTokenTask() { return com.google.android.gms.tasks.Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")); }
        @Override public void deleteToken(String senderId, String scope) { }
        @Override public void addNewTokenListener(NewTokenListener listener) { }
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

    /** The charger: a sticky battery state, then the plug event. */
    public static void power(Context app, boolean plugged, int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /** The download manager: fetches each pending request into its destination and reports it done (or failed). */
    public static void runDownloads(Context app) throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id <= shadowOf(dm).getRequestCount() + 1; id++) {
            DownloadManager.Request r = shadowOf(dm).getRequest(id);
            if (r == null || shadowOf(r).getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadowOf(r).getStatus() == DownloadManager.STATUS_FAILED) continue;
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(r).getUri().toString()).openConnection();
            for (android.util.Pair<String, String> h : shadowOf(r).getRequestHeaders()) c.setRequestProperty(h.first, h.second);
            File out = new File(shadowOf(r).getDestination().getPath());
            out.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream()) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {   // the server refused it (an HTTP error): the download fails, and its completion is still sent
                System.out.println("(download " + id + " failed: " + e + ")");
                shadowOf(r).setStatus(DownloadManager.STATUS_FAILED);
            }
            Downloads.types.put(id, shadowOf(r).getMimeType() != null ? shadowOf(r).getMimeType().toString() : Intent.normalizeMimeType(c.getContentType()));
            shadowOf(r).setTotalSize(out.length());
            shadowOf(r).setBytesSoFar(out.length());
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The phone's DownloadManager answers a download's media type too: the request's, else the server's Content-Type. */
    @org.robolectric.annotation.Implements(DownloadManager.class)
    public static class Downloads extends org.robolectric.shadows.ShadowDownloadManager {
        static final Map<Long, String> types = new HashMap<>();

        @Override @org.robolectric.annotation.Implementation
        protected android.database.Cursor query(DownloadManager.Query query) {
            return new android.database.CursorWrapper(super.query(query)) {
                @Override public int getColumnIndex(String name) { return DownloadManager.COLUMN_MEDIA_TYPE.equals(name) ? 100 : super.getColumnIndex(name); }
                @Override public String getString(int column) { return column == 100 ? types.get(getLong(getColumnIndex(DownloadManager.COLUMN_ID))) : super.getString(column); }
            };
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
            case "photo": {     // photo <folder path>: another device adds a picture on the Disk (or photo <file path>)
                String path = arg.trim(), token = Config.getYandexOAuthToken();
                java.util.List<String> in = disk.list(token, path);
                disk.put(token, in == null ? path : path + "/photo" + (in.size() + 1) + ".png", png(Color.BLUE));
                return true;
            }
            case "alarm": {     // alarm: the time of the nearest alarm the app has set comes, and the AlarmManager fires it
                org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
                if (next == null) throw new IllegalStateException("no alarm set");
                System.out.println("(alarm for " + new java.util.Date(next.triggerAtTime) + ")");
                try {
                    next.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
            case "beacon": {    // beacon <mac> <rssi>: an entrance's BLE beacon is heard
                String[] a = arg.trim().split("\\s+");
                runStartedServices(app);
                beacon(a[0], Integer.parseInt(a[1]));
                return true;
            }
            case "qr": {        // qr <contract number>: the owner's phone scans the tablet's login QR code and confirms it
                String id = android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                try {   // the stand-in's /stub/confirm-qr does what the phone's POST contracts/confirm does
                    HttpURLConnection c = (HttpURLConnection) new URL(Config.getApiBaseUrl().replaceFirst("api/$", "stub/confirm-qr?contract=")
                            + arg.trim() + "&hash=" + new dev.zero.qr.QrCodeGenerator().getHash(id)).openConnection();
                    System.out.println("(confirm-qr: " + c.getResponseCode() + ")");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
            case "display":     // display off|on: the tablet's screen goes off (the power button, the timeout) or on
                app.sendBroadcast(new Intent(arg.trim().equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                return true;
            case "home": {      // home: the user picks this app as the home app in the system settings
                android.content.IntentFilter home = new android.content.IntentFilter(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                app.getPackageManager().addPreferredActivity(home, android.content.IntentFilter.MATCH_CATEGORY_EMPTY, null,
                        new android.content.ComponentName(app, "com.zero.domofonlauncher.ui.LauncherActivity"));
                return true;
            }
            case "am": {        // am <activity class> [key=value...]: an activity started from outside with extras (digits: a long)
                String[] w = arg.trim().split("\\s+");
                Intent i = new Intent().setClassName(app, w[0]);
                for (int k = 1; k < w.length; k++) {
                    String key = w[k].substring(0, w[k].indexOf('=')), v = w[k].substring(w[k].indexOf('=') + 1);
                    if (v.matches("-?\\d+")) i.putExtra(key, Long.parseLong(v)); else i.putExtra(key, v);
                }
                top.startActivity(i);
                return true;
            }
            case "scan":        // scan <text>: the scanner's camera reads a code with this text, and the scanner returns it
                if (!(top instanceof com.journeyapps.barcodescanner.CaptureActivity)) throw new IllegalStateException("no scanner open");
                top.setResult(Activity.RESULT_OK, new Intent(com.google.zxing.client.android.Intents.Scan.ACTION)
                        .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, arg.trim()).putExtra(com.google.zxing.client.android.Intents.Scan.RESULT_FORMAT, "QR_CODE"));
                top.finish();
                return true;
            case "view":        // view <url>: a link opened in another app (a browser, a messenger); the system finds its app by the manifest
                top.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg.trim())).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            case "pick": {      // pick <number>: in the contacts app that the app opened, the user picks the contact with this number
                Intent asked = null;
                for (org.robolectric.shadows.ShadowActivity.IntentForResult r; asked == null && (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
                    if (Intent.ACTION_PICK.equals(r.intent.getAction())) asked = r.intent;
                }
                if (asked == null) throw new IllegalStateException("no contact asked for");
                shadowOf(top).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Contacts.pick(arg.trim())));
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
                if (arg.trim().matches("|tap|accept|decline")) notification(app, arg.trim()); else notificationView(app, arg.trim());
                return true;
            case "download": {  // download <url or path on the API host>: the user taps a download link in the shown web page (L3)
                String url = arg.trim().contains("://") ? arg.trim() : Config.getUpdatesBaseUrl() + arg.trim().replaceFirst("^/", "");
                shadowOf(StartRunner.firstOf(top.getWindow().getDecorView(), android.webkit.WebView.class)).getDownloadListener()
                        .onDownloadStart(url, "Mozilla/5.0 (Linux; Android 15)", "attachment", "application/vnd.android.package-archive", -1);
                return true;
            }
            case "widget":      // widget add | widget tap <view id>: the home screen adds the widget, or the user taps it
                widget(top, arg.trim());
                return true;
            case "boot":        // boot: the phone has started up
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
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

    /** The services that run: one instance each, until stopped. */
    private static final Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** Runs the services the app has started, as the phone would: a running one gets the start command on its
     * instance, a stopped one (stopService, stopSelf) is destroyed and created anew at its next start. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Application app) {
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                org.robolectric.android.controller.ServiceController<? extends Service> s = services.get(c.getName());
                if (s == null) services.put(c.getName(), s = Robolectric.buildService(c, i).create());
                s.withIntent(i).startCommand(0, ++startId);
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

    /** notification <view id>: the shade clicks that view of the latest notification whose layout has it. */
    private static void notificationView(Application app, String id) {
        StatusBarNotification[] all = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        java.util.Arrays.sort(all, (a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
        for (StatusBarNotification s : all) {
            android.widget.RemoteViews layout = s.getNotification().contentView;
            if (layout != null && click(layout.apply(app, null), app.getResources().getIdentifier(id, "id", app.getPackageName()))) return;
        }
        throw new IllegalStateException("no notification with " + id);
    }

    /** Clicks the view with this id (or the nearest parent that takes the click); false when there is none. */
    private static boolean click(View root, int id) {
        View v = id == 0 ? null : root.findViewById(id);
        while (v != null && !v.performClick()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v != null;
    }

    /** The home screen's widgets (ids 1..widgets). */
    private static int widgets;

    /** widget add: the home screen binds a new widget id to DomofonWidgetProvider and opens its configure screen with that id;
     * widget tap <view id>: the user taps that view of the last widget. */
    private static void widget(Activity top, String arg) {
        Context app = top.getApplicationContext();
        android.appwidget.AppWidgetManager m = android.appwidget.AppWidgetManager.getInstance(app);
        if (arg.equals("add")) {
            shadowOf(m).bindAppWidgetId(++widgets, new android.content.ComponentName(app, dev.zero.application.opendoor.DomofonWidgetProvider.class));
            top.startActivity(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
                    .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgets));
        } else {
            View w = widgets == 0 ? null : shadowOf(m).getViewFor(widgets);
            if (w == null) throw new IllegalStateException("no widget shown");
            if (!click(w, app.getResources().getIdentifier(arg.replaceFirst("^tap\\s*", ""), "id", app.getPackageName()))) throw new IllegalArgumentException("no view " + arg);
        }
    }

    /** The widgets the home screen shows (for the start's screen). */
    public static java.util.List<View> widgetViews(Context app) {
        java.util.List<View> views = new ArrayList<>();
        for (int id = 1; id <= widgets; id++) {
            View w = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(id);
            if (w != null) views.add(w);
        }
        return views;
    }

    /** The pictures a view and those in it show, by resource name (a widget's state: the lock or the gates, red or green). */
    public static String pictures(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        for (android.graphics.drawable.Drawable d : new android.graphics.drawable.Drawable[]{v.getBackground(), v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null}) {
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            if (res > 0) b.append(' ').append(v.getResources().getResourceEntryName(res));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(pictures(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The compositor: a shown, laid-out TextureView gets its SurfaceTexture, and its listener hears of it (Robolectric's never does). */
    public static void compositor(View v) {
        if (!v.isShown() || v.getWidth() == 0) return;
        if (v instanceof android.view.TextureView) {
            android.view.TextureView t = (android.view.TextureView) v;
            if (t.getSurfaceTexture() != null || t.getSurfaceTextureListener() == null) return;
            android.graphics.SurfaceTexture s = new android.graphics.SurfaceTexture(false);
            t.setSurfaceTexture(s);
            t.getSurfaceTextureListener().onSurfaceTextureAvailable(s, t.getWidth(), t.getHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) compositor(((ViewGroup) v).getChildAt(i));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
