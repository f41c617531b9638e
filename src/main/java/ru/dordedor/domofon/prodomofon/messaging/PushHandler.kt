/*
 * Handles push data and token refreshes. Each push is routed by its "type" value: a chat message
 * is stored and notified, an incoming SIP call is checked with the server, and a sip-notify cancel
 * stops the ringing. onMessageReceived sets notificationID before dispatching, and
 * showNotification reads it, so pushes of the same type reuse one id and replace each other's
 * notification. For a call, nothing visible happens until SipClient.isCallAvailable emits true.
 * Only then are the call notification shown, the ringtone started and a screen/volume receiver
 * registered. A later sip-notify push with action "cancel" stops the ringtone and cancels that
 * notification.
 */
package ru.dordedor.domofon.prodomofon.messaging

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson

import dev.zero.application.PendingIntentCompat
import dev.zero.application.RealmHelper
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.common.RestService
import dev.zero.application.network.models.SipPayload
import dev.zero.application.network.models.SupportMessage
import dev.zero.sippanel.NotificationHelper
import dev.zero.sippanel.RingtoneHelper
import dev.zero.sippanel.ScreenOnOffBroadcastReceiver
import dev.zero.sippanel.client.SipClient

import io.reactivex.disposables.Disposable

import java.util.Arrays
import java.util.Random

import retrofit2.HttpException

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity

class PushHandler(private val context: Context) {

    /**
     * Map keys and type values expected in the push data map.
     */
    private val TAG = "PushHandler"
    private val KEY_PUSH_TYPE = "type"
    private val KEY_ACTION = "action"
    private val MESSAGE = "message"
    private val SIP = "sip"
    private val SIP_NOTIFY = "sip-notify"
    private val PAYLOAD = "payload"

    /**
     * State shared by onMessageReceived and showNotification. For example, every "message" push
     * sets it to "message".hashCode(), so a newer message notification replaces the previous one.
     * Before any push arrives it is 0.
     */
    private var notificationID: Int = 0

    /**
     * Holds the subscription of the latest call check; each "sip" push overwrites it.
     */
    private lateinit var disposable: Disposable

    fun onMessageReceived(data: Map<String, String>?) {
        var log =  "#\nПолучен пуш: $data"

        Utils.p(TAG, log)
        LogCollector.write("~~~ INCOMING_CALL", log)

        // A null or empty map is only logged.
        if (data == null || data.isEmpty())
            Utils.p(TAG, "Push data is null or empty")
        else {
            if (data.containsKey(KEY_PUSH_TYPE)) {
                val type = data[KEY_PUSH_TYPE]
                Utils.p(TAG, "notification type: $type")
                // An unknown type still sets the id, but no branch of the when runs for it.
                notificationID = type.hashCode()
                when (type) {
                    MESSAGE -> saveIncomingMessage(data)
                    SIP -> handleIncomingCall(data)
                    SIP_NOTIFY -> handleSIPAction(data)
                }
            } else {
                // Without a type key, only a random id is set; no notification is shown from here.
                notificationID = Random().nextInt()
            }
        }
    }

    /**
     * hms_token is forwarded as an extra as given, null included. Nothing is sent for a null
     * token, or when Utils.checkConnection returns false, and the token is not queued for a retry
     * here.
     */
    fun onNewToken(token: String?, hms_token: Int?) {
        if (token != null) {

            Utils.p(TAG, "NEW FIREBASE TOKEN $token")

            if (Utils.checkConnection(context)) {
                val intent = Intent(context, RestService::class.java)
                intent.action = "dev.zero.io_package.Const.Service.ACTION_SEND_TOKEN"
                intent.putExtra("KEY_TOKEN", token)
                intent.putExtra("KEY_HMS", hms_token)
                ContextCompat.startForegroundService(context, intent)
            }

        }
    }

    /**
     * A null text becomes an empty string. Tapping the notification opens MainActivity, carrying
     * the push type.
     */
    fun showNotification(title: String?, text: String?, data: Map<String, String>?) {
        showNotification(title, text ?: "", createIntent(data))
    }

    private fun saveIncomingMessage(data: Map<String, String>) {
        // A push without a payload is ignored. copyToRealmOrUpdate replaces a stored message that
        // has the same primary key, then the notification uses the id set for this push.
        data[PAYLOAD]?.let {
            val message = Gson().fromJson(it, SupportMessage::class.java)
            Utils.p(TAG, "new message: $message")
            RealmHelper.getInstance(context).executeTransaction {realm ->
                realm.copyToRealmOrUpdate(message)
            }
            showNotification("Новое сообщение", message.text, data)
        }


    }

    private fun handleIncomingCall(data: Map<String, String>) {
        LogCollector.write("~~~ INCOMING_CALL", "Старт обработки входящего звонка...")

        val sipPayload = Gson().fromJson(data[PAYLOAD], SipPayload::class.java)
        val socketUri = sipPayload.socketUri
        val sipClient = SipClient(socketUri)

        // The success lambda destructures the emitted value, and its first component is the
        // Boolean that decides whether the call is shown.
        disposable = sipClient.isCallAvailable(sipPayload.room, sipPayload.user)
            .subscribe(
                { (res) ->
                    LogCollector.write("~~~ INCOMING_CALL", "call/has/{${sipPayload.room}}/{${sipPayload.user}} выполнен с результатом: $res")

                    // A false result is only logged; no notification, ringtone or receiver
                    // follows.
                    if(res) {
                        NotificationHelper.showIncomingCallNotification(context, sipPayload)
                        RingtoneHelper.startPlaying(context)

                        // A new receiver is registered for each available call. It is registered
                        // as exported so that system broadcasts can reach it.
                        val screenOnOffBroadcastReceiver = ScreenOnOffBroadcastReceiver()
                        val filter = IntentFilter()
                        filter.addAction(Intent.ACTION_SCREEN_OFF)
                        filter.addAction(Intent.ACTION_SCREEN_ON)

                        // Besides screen on/off, the filter lists two volume-related action
                        // strings.
                        filter.addAction("android.media.EXTRA_VOLUME_STREAM_VALUE")
                        filter.addAction("android.media.VOLUME_CHANGED_ACTION")

                        val flags = ContextCompat.RECEIVER_EXPORTED

                        ContextCompat.registerReceiver(context, screenOnOffBroadcastReceiver, filter, flags)


                    }
                },
                { err ->
                    LogCollector.write("~~~ INCOMING_CALL", "call/has/{${sipPayload.room}}/{${sipPayload.user}} прерван. \nMESSAGE: ${err.message} \nCAUSE: ${LogCollector.buildStackTraceString(err.stackTrace)}")

                    // For an HttpException, the response's error body and the full exception are
                    // logged; response() may be null, hence the safe call. Any other error logs
                    // only its message.
                    if(err is HttpException) {
                        val exception = err.response()
                        LogCollector.write("~~~ INCOMING_CALL", "call/has/{${sipPayload.room}}/{${sipPayload.user}} прерван. \nHTTP Exception: ${exception?.errorBody()}")

                        LogCollector.write("~~~ INCOMING_CALL", "call/has/{${sipPayload.room}}/{${sipPayload.user}} прерван. \nHTTP Exception full error: $err")

                    }
                    else {
                        LogCollector.write("~~~ INCOMING_CALL", "call/has/{${sipPayload.room}}/{${sipPayload.user}} прерван. \nNon HTTP Exception: ${err.message}")
                    }

                    Utils.e(TAG, "error: ${Arrays.toString(err.stackTrace)}")
                    err.printStackTrace()
                }
            )
    }

    private fun handleSIPAction(data: Map<String, String>) {
        Utils.p(TAG, "Got sip notify")

        if(data.containsKey(KEY_ACTION)) {
            // Only the action "cancel" does anything; other actions, or a missing action key, are
            // ignored.
            if("cancel" == data[KEY_ACTION]) {
                Utils.p(TAG, "Cancel active call")
                RingtoneHelper.stopPlaying(context)
                NotificationHelper.cancel(context)
            }
        }

    }

    @SuppressLint("MissingPermission")
    private fun showNotification(title: String?, text: String?, intent: PendingIntent) {

        // The channel is created before every post. On Android O and later, creating an already
        // existing channel id does not reset the user's settings for it.
        createNotificationChannel()

        // This channel id must match the id created in createNotificationChannel, or the
        // notification has no channel on Android O and later.
        val notificationBuilder = NotificationCompat.Builder(context, context.packageName + "_channel_messages")
            .setTicker(context.getString(R.string.application_name))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(title ?: context.getString(R.string.application_name))
            .setContentText(text)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setSmallIcon(R.drawable.ic_push_notification)
            .setLights(Color.BLUE, 500, 1000)
            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .build()

        NotificationManagerCompat.from(context).apply {
            // Uses the notificationID left by the last onMessageReceived call, so the public
            // showNotification posts under whatever id the previous push set.
            notify(notificationID, notificationBuilder)
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The string built here is passed as the channel id, and the description text is
            // passed as the channel's visible name. Below API 26 no channel is made, and the
            // builder's PRIORITY_HIGH applies instead.
            val name = context.packageName + "_channel_messages"
            val description = "Сообщения ПРО Домофон"
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val channel = NotificationChannel(name, description, importance)
            channel.description = String()

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

    }

    private fun createIntent(data: Map<String, String>?): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        data?.let {
            intent.putExtra(KEY_PUSH_TYPE, it[KEY_PUSH_TYPE])
            // Only "message" pushes add the flag that MainActivity reads to open the messages
            // screen.
            if (it["type"] == "message")
                intent.putExtra("JUST_SHOW_MESSAGES_FRAGMENT", true)
            else
                Utils.p(TAG, "notification type:")
        }

        // The request code is the hash of the push type; Kotlin's hashCode on a null value gives
        // 0, so a missing type or null data uses 0. Pushes of one type share a PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its extras with the newest ones.
        return PendingIntentCompat.getActivity(context, data?.get(KEY_PUSH_TYPE).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

}
