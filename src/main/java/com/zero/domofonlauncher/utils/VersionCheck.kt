/*
 * Compares a supplied version code with the installed app's own code, logging both values, and
 * returns true only when the supplied one is strictly greater.
 */
package com.zero.domofonlauncher.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.zero.domofonlauncher.service.EndlessService

fun Context.isItNewVersion(newVersionCode: Int): Boolean {

    EndlessService.log("new version code: $newVersionCode")
    try {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        // API 28 and later read longVersionCode, narrowed to Int; older releases fall back to
        // versionCode.
        val oldVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            pInfo.versionCode
        }
        EndlessService.log("old version code: $oldVersionCode")
        EndlessService.log("isItNewVersion: " + (newVersionCode > oldVersionCode))
        // Equal codes count as not new, so 5 against 5 returns false.
        return newVersionCode > oldVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    // Reached only when looking up this app's own package throws.
    return false
}
