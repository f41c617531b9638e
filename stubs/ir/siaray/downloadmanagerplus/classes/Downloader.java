/*
 * Stand-in for ir.siaray DownloadManagerPlus (not the real library, which is not served): fetches
 * the URL with OkHttp (request headers as set) into the external public directory given, registers
 * the finished file with Android's DownloadManager (addCompletedDownload gives the download id)
 * and reports to the listener on the main thread. Ids are kept per token for getDownloadId.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ir.siaray.downloadmanagerplus.enums.DownloadReason;
import ir.siaray.downloadmanagerplus.enums.DownloadStatus;
import ir.siaray.downloadmanagerplus.interfaces.DownloadListener;
import ir.siaray.downloadmanagerplus.model.DownloadItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        new Thread(this::download, "Downloader").start();
    }

    private void download() {
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), subPath != null ? subPath : android.net.Uri.parse(url).getLastPathSegment());
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                fail(DownloadReason.UNHANDLED_HTTP_CODE, file);
                return;
            }
            file.getParentFile().mkdirs();
            long length = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; length += n) out.write(buf, 0, n);
            }
            String mime = response.body().contentType() != null ? response.body().contentType().toString() : "application/octet-stream";
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = dm.addCompletedDownload(file.getName(), title != null ? title : file.getName(), true, mime,
                    file.getAbsolutePath(), length, visibility != DownloadManager.Request.VISIBILITY_HIDDEN);
            if (token != null) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(token, id).apply();
            int total = (int) length;
            DownloadItem item = new DownloadItem(id, DownloadStatus.SUCCESSFUL, file.getAbsolutePath(), title, file.getName(), token);
            post(() -> listener.onComplete(total, item));
        } catch (SecurityException e) {
            fail(DownloadReason.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUIRED, file);
        } catch (Exception e) {
            fail(DownloadReason.FILE_ERROR, file);
        }
    }

    private void fail(DownloadReason reason, File file) {
        DownloadItem item = new DownloadItem(-1, DownloadStatus.FAILED, file != null ? file.getAbsolutePath() : null, title, subPath, token);
        post(() -> listener.onFail(0, reason, 0, 0, item));
    }

    private void post(Runnable r) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(r);
    }
}
