/*
 * Shows the door list layout rotated by Config.getLauncherRotationAngle and finishes as soon as it
 * is paused, so leaving it never leaves it in the back stack.
 */
package ru.dordedor.domofon.prodomofon.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import dev.zero.application.Config
import dev.zero.application.setOrientation

import ru.dordedor.domofon.prodomofon.R

class DoorListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_door_list)

        setOrientation(Config.getLauncherRotationAngle())
    }

    override fun onPause() {
        super.onPause()
        finish()
    }
}
