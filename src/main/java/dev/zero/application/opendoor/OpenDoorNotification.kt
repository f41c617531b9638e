/*
 * Keeps one ongoing, high-priority notification with a custom layout that shows one door panel at
 * a time and lets the user step through the panels and open the one shown.
 * showIncomingCallNotification must run first. It stores the panel list and builds the channel,
 * RemoteViews and builder, which nextSlide and previousSlide later reuse through non-null
 * assertions. The arrow and open buttons send actions to RestService. Each slide change rewrites
 * the shared layout and re-posts under ID 9903, replacing the visible notification.
 */
package dev.zero.application.opendoor

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dev.zero.application.PendingIntentCompat
import dev.zero.application.R
import dev.zero.application.Utils
import dev.zero.application.network.common.RestService

object OpenDoorNotification {
    /**
     * Once a channel with this ID exists, later creation calls with different settings do not
     * change its importance or sound.
     */
    private const val channelID = "ru.dordedor.domofon.prodomofon.OPEN_DOOR_CHANNEL_ID"

    /**
     * Held so that the slide methods edit the same RemoteViews instead of rebuilding all the
     * button wiring.
     */
    private var contentLayout : RemoteViews? = null
    @SuppressLint("StaticFieldLeak")
    private var builder : NotificationCompat.Builder? = null
    private var panelsList : List<Panel>? = null
    /**
     * Index into panelsList of the panel on screen. It carries over between show calls.
     */
    private var currentPosition : Int = 0
    /**
     * currentPosition is kept where it still indexes the new list, else reset to the first panel;
     * an empty list always throws.
     */
    fun showIncomingCallNotification(context: Context, panelsList: List<Panel>){
        OpenDoorNotification.panelsList = panelsList
        if (currentPosition >= panelsList.size) currentPosition = 0
        // Creating the channel on every show is harmless because a channel with an existing ID is
        // kept as it is.
        createNotificationChannel(context)
        builder = createBuilder(context, createContentLayout(context,
            createNextIntent(context),
            createPreviousIntent(context),
            createOpenDoorIntent(context)
        ))
        with(NotificationManagerCompat.from(context)) {
            // Every post uses ID 9903, so each one replaces the previous notification and cancel
            // removes it.
            notify(9903, builder!!.build())
        }
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(9903)
    }

    private fun createBuilder(context: Context, views: RemoteViews): NotificationCompat.Builder {

        val nextIntent = createNextIntent(context)

        val previousIntent = createPreviousIntent(context)

        val openDoorIntent = createOpenDoorIntent(context)

        // Because it is ongoing and does not auto-cancel, the notification cannot be swiped away
        // and stays after a tap; only cancel removes it. On API 26 and above, the silent channel,
        // not setDefaults, decides sound and vibration.
        return NotificationCompat.Builder(
            context,
            channelID
        )
            .setSmallIcon(R.drawable.ic_lock_open_white)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_WORKOUT)
            .setCustomBigContentView(views)
            .setCustomContentView(views)
            .setChannelId(channelID)
            .setAutoCancel(false)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(context, R.color.black_semi_transparent))
            .setColorized(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    private fun createNotificationChannel(context: Context): NotificationChannel? {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel =
                NotificationChannel(channelID, "Тест", importance).apply {
                    description = "Тест открытия дверей"
                    lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                    // The channel is high importance but has vibration, lights and sound turned
                    // off.
                    enableVibration(false)
                    enableLights(false)
                    setSound(null, null)
                }
            // Register the channel with the system
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            return channel
        }
        // Below API 26 there are no channels, so nothing is created and null is returned.
        return null
    }

    private fun createNextIntent(context: Context): PendingIntent {
        val nextIntent = Intent(context, RestService::class.java)
        nextIntent.action = "OPEN_DOOR_NEXT_ACTION"
        // All three PendingIntents share request code 0 but differ by action, so the system keeps
        // them apart.
        return PendingIntentCompat.getService(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createPreviousIntent(context: Context): PendingIntent {
        val previousIntent = Intent(context, RestService::class.java)
        previousIntent.action = "OPEN_DOOR_PREVIOUS_ACTION"
        return PendingIntentCompat.getService(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createOpenDoorIntent(context: Context): PendingIntent {
        val openIntent = Intent(context, RestService::class.java)
        openIntent.action = "NOTIFICATION_OPEN_DOOR_ACTION"
        // Reads the panel at currentPosition, so panelsList must be set and the index in range
        // before this is called.
        openIntent.putExtra("KEY_CONTRACT", panelsList!![currentPosition].contractId)
        openIntent.putExtra("KEY_DEVICE", panelsList!![currentPosition].device)
        openIntent.putExtra("KEY_PANEL", panelsList!![currentPosition].panelId)

        // Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT rewrites the
        // extras of the existing open intent with the current panel.
        return PendingIntentCompat.getService(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createContentLayout(context: Context, nextIntent: PendingIntent, previousIntent: PendingIntent, openDoorIntent: PendingIntent) : RemoteViews{
        contentLayout = RemoteViews(context.packageName, R.layout.notification_open_door_layout).also {
            it.setTextViewText(R.id.addressTextView, panelsList!![currentPosition].address)
            it.setTextViewText(R.id.panelTextView, panelsList!![currentPosition].panelName)
            it.setOnClickPendingIntent(R.id.nextButton, nextIntent)
            it.setOnClickPendingIntent(R.id.previousButton, previousIntent)
            it.setOnClickPendingIntent(R.id.openDoorButton, openDoorIntent)

            // The arrows appear only when there is more than one panel to step through.
            if (panelsList!!.size > 1){
                it.setViewVisibility(R.id.nextButton, View.VISIBLE)
                it.setViewVisibility(R.id.previousButton, View.VISIBLE)
            }else{
                it.setViewVisibility(R.id.nextButton, View.GONE)
                it.setViewVisibility(R.id.previousButton, View.GONE)
            }
        }
        return contentLayout!!
    }

    /**
     * The texts and the open button follow the current panel. The arrows keep what
     * createContentLayout set.
     */
    private fun updateContentLayout(context: Context) : RemoteViews {
        contentLayout!!.apply {
            setTextViewText(R.id.addressTextView, panelsList!![currentPosition].address)
            setTextViewText(R.id.panelTextView, panelsList!![currentPosition].panelName)
            setOnClickPendingIntent(R.id.openDoorButton, createOpenDoorIntent(context))
        }
        return contentLayout!!
    }

    fun nextSlide(context: Context) {
        Utils.p("OpenDoorNotification", "size: ${panelsList!!.size} current: $currentPosition")
        // Wraps past the end. With 3 panels, position 2 becomes -1 here and then 0 below, while
        // position 0 simply becomes 1.
        if (panelsList!!.size-1 == currentPosition){
            currentPosition = -1
        }
        currentPosition += 1
        builder!!.setCustomContentView(updateContentLayout(context))

        with(NotificationManagerCompat.from(context)) {
            notify(9903, builder!!.build())
        }
    }

    fun previousSlide(context: Context) {
        if (currentPosition == 0){
            // Wraps before the start. With 3 panels, position 0 becomes 3 here and then 2 below.
            currentPosition = panelsList!!.size
        }
        currentPosition -= 1
        builder!!.setCustomContentView(updateContentLayout(context))

        with(NotificationManagerCompat.from(context)) {
            notify(9903, builder!!.build())
        }
    }
}
