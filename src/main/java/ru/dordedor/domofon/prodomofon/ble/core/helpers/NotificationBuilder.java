/*
 * Builds the notification a foreground service shows. On Android 8.0 and later, a channel is
 * created first and the notification is built against the fixed channel id "pro_domofon_channel";
 * older versions use the compat builder with no channel. getNotify picks the builder from the
 * running SDK level, so on newer systems the channel with that same id must already exist, as
 * AbstractBluetoothService ensures before startForeground. Both builders produce the same content:
 * launcher icon, title, text and, when an intent is given, a tap action.
 */
package ru.dordedor.domofon.prodomofon.ble.core.helpers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ru.dordedor.domofon.prodomofon.ble.core.R;

public class NotificationBuilder {
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChanel(Context context, String channelId, String notificationTitle) {
        // Creating a channel whose id already exists does not apply the light, vibration or
        // visibility settings again; only the name is updated, so changes here reach users only
        // under a new id.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId,
                notificationTitle,
                NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setLightColor(android.graphics.Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(notificationChannel);
    }


    public static Notification getNotifyV4(Context context, Intent notificationIntent, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setOngoing(false);
        // A null intent leaves the notification without a tap action; request code 0 and flags 0
        // are passed through unchanged.
        if (notificationIntent != null) {
            builder.setContentIntent(
                    PendingIntentCompat.getActivity(
                            context,
                            0, notificationIntent, 0
                    )
            );
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        Notification notification = builder.build();
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static Notification getNotifyV7(Context context, Intent notificationIntent, String title, String text) {
        // This id must equal the one passed to createNotificationChanel, or the notification
        // cannot be shown on Android 8.0 and later.
        Notification.Builder builder = new Notification.Builder(context, "pro_domofon_channel");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setOngoing(false);
        if (notificationIntent != null) {
            builder.setContentIntent(
                    PendingIntentCompat.getActivity(
                            context,
                            0, notificationIntent, 0
                    )
            );
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        Notification notification = builder.build();
        return notification;
    }

    public static Notification getNotify(Context context, Intent notificationIntent, String title, String text) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = getNotifyV7(context, notificationIntent, title, text);
        } else {
            notification = getNotifyV4(context, notificationIntent, title, text);
        }
        return notification;
    }
}
