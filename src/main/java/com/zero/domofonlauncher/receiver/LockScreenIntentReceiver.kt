package com.zero.domofonlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zero.domofonlauncher.ui.ScreenSaverActivity
import dev.zero.application.Utils

/**
 * Registered by LockScreenService for screen on/off. When the screen goes off the screen saver
 * (the launcher's lock screen) is put in front, so it is what shows when the screen comes back.
 */
class LockScreenIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Utils.p("LockScreenDEBUG_KEY", "LockScreenIntentReceiver # ${intent.action}")
        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            Utils.p("LockScreenDEBUG_KEY", "startLockscreen() from LockScreenIntentReceiver")
            context.startActivity(
                Intent(context, ScreenSaverActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
