/*
 * Stand-in for ir.siaray DownloadManagerPlus (not the real library, which is not served): hands
 * the URL (request headers as set) to Android's DownloadManager with the external public directory
 * given, and reports to the listener on the main thread when the system says the download is
 * complete. Ids are kept per token for getDownloadId.
 */
package ir.siaray.downloadmanagerplus.classes;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;

import ir.siaray.downloadmanagerplus.enums.DownloadReason;
import ir.siaray.downloadmanagerplus.enums.DownloadStatus;
import ir.siaray.downloadmanagerplus.interfaces.DownloadListener;
import ir.siaray.downloadmanagerplus.model.DownloadItem;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * Below Android Q, start without the write-storage permission fails at once with
 * WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRED and enqueues nothing. Otherwise the file goes under
 * dir, named by subPath or else by the URL's last path segment. A one-off receiver ignores
 * completion broadcasts for other ids and unregisters itself on its own. It then queries the
 * download and reports any non-successful status, or a missing local file, as UNHANDLED_HTTP_CODE.
 * Without a listener, no result is delivered.
 */
public class Downloader {
    private static final String PREFS = "downloadmanagerplus";
    private final Context context;
    private final Request.Builder request = new Request.Builder();
    private DownloadListener listener;
    private String url, token, dir = Environment.DIRECTORY_DOWNLOADS, subPath, title;
    private int visibility = DownloadManager.Request.VISIBILITY_VISIBLE;

    private Downloader(Context context) { this.context = context.getApplicationContext(); }

    public static Downloader getInstance(Context context) { return new Downloader(context); }

    public static long getDownloadId(Context context, String token) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(token, -1);
    }

    public Downloader setUrl(String url) { this.url = url; request.url(url); return this; }

    public Downloader setListener(DownloadListener listener) { this.listener = listener; return this; }

    public Downloader setToken(String token) { this.token = token; return this; }

    public Downloader setAllowedOverRoaming(boolean allowed) { return this; }

    public Downloader setAllowedOverMetered(boolean allowed) { return this; }

    public Downloader setVisibleInDownloadsUi(boolean visible) { return this; }

    public Downloader setDestinationDir(String dir, String subPath) { this.dir = dir; this.subPath = subPath; return this; }

    public Downloader setNotificationTitle(String title) { this.title = title; return this; }

    public Downloader addRequestHeader(String name, String value) { request.addHeader(name, value); return this; }

    public Downloader setNotificationVisibility(int visibility) { this.visibility = visibility; return this; }

    public Downloader setAllowedNetworkTypes(int types) { return this; }

    public Downloader setKeptAllDownload(boolean kept) { return this; }

    public void start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fail(DownloadReason.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRED, null);
            return;
        }
        download();
    }

    private void download() {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url)).setDestinationInExternalPublicDir(dir, subPath != null ? subPath : Uri.parse(url).getLastPathSegment())
                .setTitle(title).setNotificationVisibility(visibility);
        Headers headers = request.build().headers();
        for (int i = 0; i < headers.size(); i++) r.addRequestHeader(headers.name(i), headers.value(i));
        long id = dm.enqueue(r);
        if (token != null) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(token, id).apply();
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                context.unregisterReceiver(this);
                try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
                    String file = cursor.moveToFirst() ? Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : null;
                    if (file == null || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        fail(DownloadReason.UNHANDLED_HTTP_CODE, file == null ? null : new File(file));
                        return;
                    }
                    DownloadItem item = new DownloadItem(id, DownloadStatus.SUCCESSFUL, file, title, new File(file).getName(), token);
                    post(() -> listener.onComplete((int) new File(file).length(), item));
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    private void fail(DownloadReason reason, File file) {
        DownloadItem item = new DownloadItem(-1, DownloadStatus.FAILED, file != null ? file.getAbsolutePath() : null, title, subPath, token);
        post(() -> listener.onFail(0, reason, 0, 0, item));
    }

    private void post(Runnable r) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(r);
    }
}
