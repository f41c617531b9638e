/*
 * Reports whether the device declares the Bluetooth Low Energy system feature.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity

fun hasBluetoothLE(activity: AppCompatActivity): Boolean {
    return activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}
