/*
 * Registers a broadcast receiver for one action, picking the registerReceiver call and flags by
 * SDK level.
 */
package com.tonyodev.fetch2.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

fun Context.registerBroadcastReceiver(broadcastReceiver: BroadcastReceiver, action: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Android 14+ requires the export flag to be stated explicitly
        val flags = if (Build.VERSION.SDK_INT >= 34) {
            Context.RECEIVER_EXPORTED
        } else {
            // SDK 26 to 33 passes zero, meaning no extra flags.
            0
        }
        registerReceiver(broadcastReceiver, IntentFilter(action), flags)
    } else {
        // Below SDK 26, the overload that takes flags is not called.
        registerReceiver(broadcastReceiver, IntentFilter(action))
    }
}
