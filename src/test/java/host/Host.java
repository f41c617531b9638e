package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import android.app.DownloadManager;
import android.content.Context;
import android.os.BatteryManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dev.zero.application.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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
        switch (name) {
            case "share": share(top, Integer.parseInt(arg.isEmpty() ? "2" : arg.trim())); return true;
            case "photo": disk.put(Config.getYandexOAuthToken(), arg.trim(), png(Color.BLUE)); return true;   // another device adds one
            case "nfc": nfc(top, arg); return true;                 // nfc <tag id in hex>
            case "power": {                                          // power on|off [percent]
                String[] a = arg.trim().split("\\s+");
                power(top.getApplicationContext(), a[0].equals("on"), a.length > 1 ? Integer.parseInt(a[1]) : 80);
                return true;
            }
            default: return false;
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
}
