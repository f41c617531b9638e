/*
 * Picks the Bluetooth and location permissions the client must request for the running Android
 * version. From Android 12 (S) it asks for BLUETOOTH_CONNECT and BLUETOOTH_SCAN plus background
 * location. From Q it asks for legacy BLUETOOTH plus background location. Older versions ask only
 * for BLUETOOTH and foreground location.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.os.Build

val requiredPermissionsInitialClient = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
        arrayOf(
            android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
        arrayOf(
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    else ->
        arrayOf(
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
}
