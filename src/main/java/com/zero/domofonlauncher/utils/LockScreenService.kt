/*
 * Foreground service that keeps a LockScreenIntentReceiver registered for screen on and off
 * broadcasts. The first onStartCommand registers the receiver, later starts reuse it, and
 * onDestroy unregisters it. On API 26 and above, each start also promotes the service to the
 * foreground with an ongoing, silent notification. START_STICKY asks the system to restart the
 * service after it is killed.
 */
package com.zero.domofonlauncher.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.receiver.LockScreenIntentReceiver

class LockScreenService : LifecycleService() {

    /**
     * Null until the first start command. Once set, it stops repeated starts from registering a
     * second receiver.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * Binding is not offered; clients must start the service instead.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)

        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }

        if (receiver == null) {
            receiver = LockScreenIntentReceiver()
            // ContextCompat requires an explicit export flag, and this registration is marked
            // exported.
            ContextCompat.registerReceiver(this, receiver!!, filter, ContextCompat.RECEIVER_EXPORTED)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground()
        }

        return START_STICKY
    }

    private fun startForeground() {
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId =
            "LauncherScreenSaver"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "ПРО Домофон screen saver",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            channel.description = "Используется для работы блокировщика экрана"
            // Creating a channel whose id already exists does not duplicate it, so repeated starts
            // keep a single channel.
            notificationManager.createNotificationChannel(channel)
        }

        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Блокировщик ПРО Домофон")
            .setTicker("Блокировщик ПРО Домофон выполнется...")
            .setContentText("Выполняется...")
            .setSmallIcon(R.drawable.ic_lock_open_white)
            .setContentIntent(null)
            .setOngoing(true)
            .setSilent(true)
            .build()

        // The fixed id 1999 means repeated starts update the same notification.
        startForeground(1999, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let { this.unregisterReceiver(it) }
    }

    companion object
}
