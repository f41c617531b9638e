/*
 * Shows the activity_debug layout and owns a Timer that lives exactly as long as this activity.
 */
package com.zero.domofonlauncher.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zero.domofonlauncher.R
import java.util.Timer

class DebugActivity : AppCompatActivity() {
    private val scheduleTimer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the Timer's background thread, and a cancelled Timer takes no new
        // tasks, so a recreated activity gets its own.
        scheduleTimer.cancel()
    }
}
