package com.zero.domofonlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zero.domofonlauncher.ui.ImageSliderActivity
import com.zero.domofonlauncher.ui.ScreenSaverActivity
import dev.zero.application.logcollector.LogCollector

/**
 * Target of the schedule alarms: at a schedule start the photo frame opens, at its end the screen
 * saver. The extra INTENT_ACTION_KEY tells the two apart; the action only keeps each alarm unique.
 */
class ChangeScreenSaverReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("INTENT_ACTION_KEY")
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ChangeScreenSaverReceiver # $action")
        val target = when (action) {
            "prodomofon.intent.launcher.IMAGE_SLIDER_ACTION" ->
                ImageSliderActivity.createIntent(context, false, true)
            "prodomofon.intent.launcher.SCREEN_SAVER_ACTION" ->
                Intent(context, ScreenSaverActivity::class.java)
            else -> return
        }
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(target)
    }
}
