/*
 * Reports whether the device is charging from AC, USB or wireless power, read from the sticky
 * battery broadcast.
 */
package com.zero.domofonlauncher.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.core.content.ContextCompat

fun Context.isPlugged(): Boolean {
    // A null receiver registers nothing and just returns the last sticky ACTION_BATTERY_CHANGED
    // intent.
    val intent: Intent = ContextCompat.registerReceiver(
        this,
        null,
        IntentFilter(Intent.ACTION_BATTERY_CHANGED),
        ContextCompat.RECEIVER_EXPORTED
    )!!
    // Defaults to -1 when the extra is absent, which gives false.
    val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

    return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
            plugged == BatteryManager.BATTERY_PLUGGED_USB ||
            plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
}
