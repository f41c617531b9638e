package dev.zero.sippanel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by PushHandler while an incoming call rings: the power key (screen on or off) or a
 * volume key silences the ringtone, as on a phone call. The notification stays.
 */
class ScreenOnOffBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        RingtoneHelper.stopPlaying(context)
    }
}
