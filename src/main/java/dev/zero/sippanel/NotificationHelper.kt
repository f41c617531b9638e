/*
 * Shows and dismisses a single incoming-call notification under id 9901. Its custom layout has an
 * accept button that opens CallActivity with the call's SipPayload, while the decline button and
 * swiping it away both send a broadcast to NotificationDismissedReceiver.
 * showIncomingCallNotification creates the channel first, builds the pending intents, layout and
 * builder, posts the notification and turns on the screen if it is off. The receiver stops
 * RingtoneHelper and cancels the notification when the broadcast carries that id.
 */
package dev.zero.sippanel

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import dev.zero.application.PendingIntentCompat
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.SipPayload
import dev.zero.sippanel.ui.CallActivity

object NotificationHelper {

    private var sipPayload: SipPayload? = null
    /**
     * Invoked by the receiver on an ACCEPT_CALL_ACTION broadcast, and it can only be assigned from
     * inside this object.
     */
    var onAcceptCallListener: (() -> Unit)? = null
        private set

    fun showIncomingCallNotification(context: Context, sipPayload: SipPayload) {
        LogCollector.write("~~~ INCOMING_CALL", "Показано уведомление о входящем звонке")
        // On Android O and later the channel must exist before notify is called. Creating a
        // channel that already exists keeps the user's settings for it.
        this.sipPayload = sipPayload.also { createNotificationChannel(context) }
        val acceptIntent = createCallPendingIntent(context, sipPayload)
        val dismissedPendingIntent = createOnDismissedIntent(context)
        val contentView = createContentLayout(context, sipPayload, acceptIntent, dismissedPendingIntent)
        val notificationBuilder = createBuilder(context, contentView, acceptIntent)
        // The same id is used by cancel, createOnDismissedIntent and the receiver's check, so all
        // of them must change together.
        val notificationId = 9901
        NotificationManagerCompat.from(context).notify(notificationId, notificationBuilder.build())
        wakeUpScreen(context)
    }

    fun cancel(context: Context) = NotificationManagerCompat.from(context).cancel(9901)

    fun areNotificationEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creates the channel if it is missing. On O and later createNotificationChannel
            // returns a non-null channel, so the !! holds.
            val channel = (manager.getNotificationChannel(getChannelID()) ?: createNotificationChannel(context))!!
            channel.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            notificationManagerCompat.areNotificationsEnabled()
        }
    }

    /**
     * Maximum priority and the call category apply on devices older than Android O, which have no
     * channels. The full-screen intent is the accept intent, so the system may open CallActivity
     * directly on a locked device.
     */
    private fun createBuilder(context: Context, contentView: RemoteViews, acceptIntent: PendingIntent) =
        NotificationCompat
            .Builder(context, getChannelID())
            .setSmallIcon(R.drawable.ic_common_phone_green)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setCustomBigContentView(contentView)
            .setCustomContentView(contentView)
            .setChannelId(getChannelID())
            .setAutoCancel(true)
            .setFullScreenIntent(acceptIntent, true)
            .setDeleteIntent(createOnDismissedIntent(context))

    private fun createContentLayout(context: Context, payload: SipPayload, acceptIntent: PendingIntent, declineIntent: PendingIntent): RemoteViews {
        return RemoteViews(context.packageName, R.layout.notification_call_layout).apply {
            setTextViewText(R.id.tvTitle, payload.address)
            setTextViewText(R.id.tvMessage, context.getString(R.string.call_from_panel))
            setOnClickPendingIntent(R.id.bAccept, acceptIntent)
            setOnClickPendingIntent(R.id.bDecline, declineIntent)
        }
    }

    private fun createNotificationChannel(context: Context): NotificationChannel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel(
            getChannelID(),
            "Входящие звонки",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Это уведомление позволяет получать входящие звонки с панели"
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            enableVibration(true)
            enableLights(true)
            // The channel plays no sound of its own; ringing is stopped through RingtoneHelper in
            // the receiver.
            setSound(null, null)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(this)
        }
    } else {
        null
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT is requested so that a later call replaces the
     * extras of the matching pending intent and the accept button carries the newest payload.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun createCallPendingIntent(context: Context, payload: SipPayload) =
        Intent(context, CallActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("SIP_PAYLOAD_KEY", payload)
            action = "ACCEPT_CALL_ACTION"
        }.let { intent ->
            PendingIntentCompat.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun createOnDismissedIntent(context: Context): PendingIntent {
        val notificationId = 9901
        val intent = Intent(context, NotificationDismissedReceiver::class.java)
        intent.putExtra("ru.dordedor.domofon.prodomofon.DISMISSED_NOTIFICATION_ID_KEY", notificationId)
        intent.action = "DECLINE_CALL_ACTION"
        // Uses the notification id as the request code. The decline button and the builder's
        // delete intent both build this same intent.
        return PendingIntentCompat.getBroadcast(
            context.applicationContext,
            notificationId,
            intent,
            0
        )
    }

    private fun wakeUpScreen(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = powerManager.isInteractive
        if (!isScreenOn) {
            @Suppress("DEPRECATION")
            val wl = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "domofon:notificationLockTag"
            )
            // A timed acquire releases itself after 3000 ms, so no release call is needed.
            // ACQUIRE_CAUSES_WAKEUP turns the screen on instead of only keeping it on.
            wl.acquire(3000L)
        }
    }

    /**
     * Used to create, look up and post to the channel. Changing the id creates a new channel and
     * leaves the user's settings on the old one.
     */
    fun getChannelID(): String {
        return "ru.dordedor.domofon.prodomofon.INCOMING_CALL_CHANNEL_ID"
    }

    class NotificationDismissedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Null when the intent has no extras. When the extras exist but lack the key,
            // Bundle.getInt gives 0, so such broadcasts skip the cleanup below.
            val notificationId: Int? = intent.extras?.getInt("ru.dordedor.domofon.prodomofon.DISMISSED_NOTIFICATION_ID_KEY")
            Utils.p("NotificationHelper", "Notification ID: $notificationId")

            when(intent.action) {
                "ACCEPT_CALL_ACTION" -> {
                    LogCollector.write("~~~ INCOMING_CALL", "Пользователь принял входящий звонок")
                    onAcceptCallListener?.invoke()
                }
                "DECLINE_CALL_ACTION" -> LogCollector.write("~~~ INCOMING_CALL", "Пользователь отклонил входящий звонок")
            }

            if (notificationId == 9901) {
                RingtoneHelper.stopPlaying(context)
                cancel(context)
            }
        }
    }
}
