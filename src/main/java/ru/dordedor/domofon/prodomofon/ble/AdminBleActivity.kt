/*
 * Shows the admin BLE layout under its own toolbar with an up arrow, and treats the up arrow as
 * back.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ru.dordedor.domofon.prodomofon.R

/**
 * Admin BLE screen, opened from the admin item of NewBLEActivity's menu.
 */
class AdminBleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_ble)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the up arrow enabled in onCreate; it goes back, and the superclass result
        // is still returned.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
