/*
 * Stand-in for ir.siaray DownloadManagerPlus (not the real library): receives the system
 * DownloadManager's completion and notification-click broadcasts and hands them to the hooks.
 */
package ir.siaray.downloadmanagerplus.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            onClicked(context, intent, ids != null ? ids : new long[0]);
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            int status = -1;
            try (android.database.Cursor c = dm.query(new DownloadManager.Query().setFilterById(id))) {
                if (c != null && c.moveToFirst()) status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL) onCompleted(context, intent, id);
            else onFailed(context, intent, id);
        }
    }

    public void onCompleted(Context context, Intent intent, long id) { }

    public void onClicked(Context context, Intent intent, long[] ids) { }

    public void onFailed(Context context, Intent intent, long id) { }
}
