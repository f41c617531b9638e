/*
 * Creates notification channels on Android O and later, and builds notifications with the module's
 * icon, launcher bitmap and primary colour. buildNotificationHighPriority first makes sure a
 * high-importance channel exists for the given id. It then builds a maximum-priority notification
 * with the default notification sound and an optional tap intent. The shorter overload passes no
 * intent.
 */
package dev.zero.io;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class NotificationBuilder {

    /**
     * Below O there are no channels, so this does nothing. On O and later, creating a channel with
     * an existing id does not change that channel's importance or sound, so the first creation's
     * settings stay.
     */
    public static void createChannelIfNeeded(Context context, String channelId, CharSequence channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel (silent)
            NotificationChannel chan = new NotificationChannel(channelId, channelName, importance);
            // Clearing the channel sound makes notifications on this channel silent on O and
            // later, even when createNotification sets a sound. That sound applies only before O.
            chan.setSound(null, null);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
    }

    public static Notification createNotification(Context context,
                                                  String channelId,
                                                  String title,
                                                  String subtitle,
                                                  int priority,
                                                  Uri sound,
                                                  PendingIntent pendingIntent) {
        // The priority and sound set here take effect only before O. From O onward the channel's
        // importance and sound govern.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setTicker(title)
                .setContentTitle(title) // title for notification
                .setContentText(subtitle)// message for notification
                .setPriority(priority)
                .setSmallIcon(R.drawable.ic_notific_deskphone)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSound(sound);
        // With a null intent, no content intent is set, so tapping the notification opens nothing.
        if (pendingIntent != null){
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    public static Notification buildNotificationHighPriority(Context context,
                                                             String channelId,
                                                             String title,
                                                             String subtitle,
                                                             PendingIntent pendingIntent) {
        // The channel name shown to users is the application name followed by a fixed sentence.
        // Importance HIGH applies only if this call creates the channel.
        createChannelIfNeeded(context, channelId, context.getString(R.string.application_name) + " работает в фоне. Рекомендуется не удалять уведомление.", NotificationManager.IMPORTANCE_HIGH);

        // PRIORITY_MAX and the default notification ringtone matter only before O, as noted above.
        return createNotification(context, channelId, title, subtitle,
                NotificationCompat.PRIORITY_MAX,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), pendingIntent);
    }

    public static Notification buildNotificationHighPriority(Context context,
                                                             String channelId,
                                                             String title,
                                                             String subtitle) {

        // Builds the same notification without a content intent.
        return buildNotificationHighPriority(context, channelId, title, subtitle,null);
    }
}
