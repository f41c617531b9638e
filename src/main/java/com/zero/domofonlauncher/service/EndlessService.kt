/*
 * Runs as a sticky foreground service that holds a partial wake lock. Every onStartCommand first
 * calls startForeground with the same notification id, then routes on the intent's action. START
 * records STARTED in preferences and takes the lock once. STOP releases the lock, leaves the
 * foreground, stops the service and records STOPPED. Other code can read the recorded state
 * through getServiceState.
 */
package com.zero.domofonlauncher.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.zero.domofonlauncher.R
import dev.zero.application.Utils

/**
 * Foreground service that keeps the launcher's process alive while the launcher runs: START puts
 * it in the foreground with a partial wake lock, STOP releases both and stops it.
 */
class EndlessService : Service() {

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log("onStartCommand: ${intent?.action}")
        // A restart by the system after a kill brings a null intent: it counts as START.
        startForeground(2000, createNotification())
        when (intent?.action ?: Actions.START.name) {
            Actions.START.name -> startService()
            Actions.STOP.name -> stopService()
        }
        // START_STICKY makes the system recreate the service after a kill, and the call that
        // follows is routed as START.
        return START_STICKY
    }

    private fun startService() {
        setServiceState(this, ServiceState.STARTED)
        // The null check keeps repeated START commands from creating a second lock. A wake lock
        // acquired without a timeout stays held until it is released.
        if (wakeLock == null) {
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EndlessService::lock")
                .apply { acquire() }
        }
    }

    private fun stopService() {
        // isHeld is checked first because releasing a lock that is not held throws.
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
        stopForeground(true)
        stopSelf()
        // The state is written after stopSelf, which only requests destruction; onDestroy runs
        // later.
        setServiceState(this, ServiceState.STOPPED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers destruction that happens without a STOP command.
        wakeLock?.let { if (it.isHeld) it.release() }
    }

    private fun createNotification() = run {
        val channelId = "ENDLESS SERVICE CHANNEL"
        // Notification channels exist from API 26 on. Creating an existing channel with the same
        // values does nothing, so this runs on every start without side effects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(
                    NotificationChannel(channelId, "ПРО Домофон", NotificationManager.IMPORTANCE_LOW)
                )
        }
        NotificationCompat.Builder(this, channelId)
            .setContentTitle("ПРО Домофон")
            .setSmallIcon(R.drawable.ic_lock_open_white)
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    companion object {
        fun log(msg: String) {
            Utils.p("EndlessService", msg)
        }
    }
}
