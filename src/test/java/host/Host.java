package host;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dev.zero.application.Config;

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
        if (api != null) Config.setUpdatesBaseUrl(api.replaceFirst("api/$", ""));
        if (api != null) Config.setYandexDiskBaseUrl(api.replaceFirst("/api/$", ""));
        power(app, true, 80);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        try {   // the panels' video stream stand-in, in this JVM
            if (api != null) Config.setVideoStreamUrl(stubs.server.VideoStreamServer.start(0).url());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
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
        if (name.equals("power")) {            // power on|off [percent]
            String[] a = arg.trim().split("\\s+");
            power(top.getApplicationContext(), a[0].equals("on"), a.length > 1 ? Integer.parseInt(a[1]) : 80);
            return true;
        }
        return false;
    }
}
