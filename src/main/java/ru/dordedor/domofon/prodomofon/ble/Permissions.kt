/*
 * Checks runtime permissions. When they are all granted, the caller's action runs at once.
 * Otherwise a request is launched through the given ActivityResultLauncher, and the caller's
 * result callback decides what happens next. A separate check reports whether the GPS location
 * provider is on.
 */
package ru.dordedor.domofon.prodomofon.ble

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

fun askPermissions(
    multiplePermissionLauncher: ActivityResultLauncher<Array<String>>,
    requiredPermissions: Array<String>,
    context: Context,
    actionIfAlreadyGranted: () -> Unit
) {
    // If any permission is missing, the whole array is requested, including the ones already
    // granted, and the action is not run here.
    if (!hasPermissions(requiredPermissions, context)) {
        multiplePermissionLauncher.launch(requiredPermissions)
    } else {
        actionIfAlreadyGranted.invoke()
    }
}


fun askSinglePermission(
    singlePermissionLauncher: ActivityResultLauncher<String>,
    permission: String,
    context: Context,
    actionIfAlreadyGranted: () -> Unit
) {
    if (!hasSinglePermission(permission, context)) {
        singlePermissionLauncher.launch(permission)
    } else {
        actionIfAlreadyGranted.invoke()
    }
}


/**
 * A null array counts as not granted, while an empty array counts as granted.
 */
fun hasPermissions(permissions: Array<String>?, context: Context): Boolean {
    if (permissions != null) {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }
    return false
}


fun hasSinglePermission(permission: String, context: Context) = ContextCompat.checkSelfPermission(
    context,
    permission
) == PackageManager.PERMISSION_GRANTED


fun isLocationEnabled(context: Context): Boolean {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Only the GPS provider is checked, so network-only location reports false.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}
