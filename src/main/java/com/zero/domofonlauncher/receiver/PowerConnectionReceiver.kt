/*
 * Dispatches three broadcast actions to two optional listeners that the owner sets. Power connect
 * and disconnect report charging directly. Battery-changed reports both a percentage and whether
 * any power source is plugged. A listener not yet set is skipped without error.
 */
package com.zero.domofonlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

/**
 * Turns power and battery broadcasts into two callbacks: whether the device is on external power,
 * and the battery level in percent (from ACTION_BATTERY_CHANGED).
 */
class PowerConnectionReceiver : BroadcastReceiver() {

    private var chargeListener: ((Boolean) -> Unit)? = null
    private var percentageListener: ((Int) -> Unit)? = null

    fun setChargeListener(listener: (Boolean) -> Unit) {
        chargeListener = listener
    }

    fun setPercentageListener(listener: (Int) -> Unit) {
        percentageListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> chargeListener?.invoke(true)
            Intent.ACTION_POWER_DISCONNECTED -> chargeListener?.invoke(false)
            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // The level is scaled to percent with integer division; for example, level 37 of
                // scale 50 gives 3700 / 50 = 74. Missing extras (-1) or a zero scale skip the
                // percentage callback rather than divide by zero.
                if (level >= 0 && scale > 0) percentageListener?.invoke(level * 100 / scale)
                // EXTRA_PLUGGED is 0 on battery and a nonzero source code otherwise, so any power
                // source counts as charging.
                chargeListener?.invoke(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
            }
        }
    }
}
