package messaging

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.dordedor.domofon.prodomofon.messaging.PushHandler

/**
 * Receives the data pushes and the push tokens of Firebase Cloud Messaging and hands them to
 * PushHandler. The token goes with KEY_HMS 0 (a Google token; Huawei push is not built in).
 */
class HmsGmsPushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        PushHandler(applicationContext).onMessageReceived(message.data)
    }

    override fun onNewToken(token: String) {
        PushHandler(applicationContext).onNewToken(token, GMS)
    }

    companion object {
        private const val GMS = 0

        /**
         * Sends the current token again (the app calls it on start). Without Firebase set up there
         * is no token, and nothing is sent.
         */
        fun sendToken(context: Context) {
            if (FirebaseApp.getApps(context).isEmpty()) return
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                PushHandler(context.applicationContext).onNewToken(token, GMS)
            }
        }
    }
}
