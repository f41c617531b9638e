/*
 * Extension helpers that a launcher activity uses to check and adjust its role on the device. They
 * prompt the user to pick the default home app and test lock task mode, the install source,
 * whether this package is the preferred home activity, and low-RAM status. They also show the
 * activity over the lock screen and check whether a context can still host a Glide load. The
 * functions share no state; disableKeyguard only delegates to the private
 * setScreenTurnOnWhenLocked.
 */
package com.zero.domofonlauncher.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zero.domofonlauncher.R
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector

/**
 * Builds a dialog with a single neutral button that opens the system home-app settings and then
 * closes the dialog.
 */
fun Activity.showSettingsDialog() {
    val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
    alertDialog.setTitle(getString(R.string.launcher_settings))
    alertDialog.setMessage(getString(R.string.launcher_settings_instruction))
    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.settings)) { dialogInterface, _ ->
        val intent = Intent(Settings.ACTION_HOME_SETTINGS)
        startActivity(intent)
        dialogInterface.dismiss()
    }
    alertDialog.show()
}

fun Activity.isLockTaskMode(): Boolean {
    val am = getSystemService(AppCompatActivity.ACTIVITY_SERVICE) as ActivityManager

    // From API 23, any lock task state other than NONE counts as true, whether the task is pinned
    // or fully locked. Older versions use the deprecated boolean.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
    } else {
        @Suppress("DEPRECATION")
        am.isInLockTaskMode
    }
}

fun Activity.isInstallerGooglePlay(): Boolean {
    val installers = listOf("com.android.vending", "com.google.android.feedback")
    val installer = this.getInstallerPackageName()
    // A null installer, including a failed lookup, gives false.
    return installer != null && installers.contains(installer)
}

/**
 * API 30 and above read the installing package from getInstallSourceInfo; older versions use the
 * deprecated call. Any throwable, such as one for an unknown package, turns into null.
 */
@Suppress("DEPRECATION")
private fun Activity.getInstallerPackageName(): String? = try {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            this.packageManager.getInstallSourceInfo(this.packageName)
                .installingPackageName
        }

        else -> this.packageManager.getInstallerPackageName(this.packageName)
    }
} catch (_: Throwable) {
    null
}

fun Activity.isMyLauncherDefault(): Boolean {

    val filter = IntentFilter(Intent.ACTION_MAIN)
    filter.addCategory(Intent.CATEGORY_HOME)
    val filters: MutableList<IntentFilter> = mutableListOf()
    filters.add(filter)
    val myPackageName = this.packageName
    val activities = mutableListOf<ComponentName>()
    val packageManager = this.packageManager

    // The package argument limits the result to preferred home activities of this package. Any
    // entry in activities therefore means this launcher has been chosen as the default.
    packageManager.getPreferredActivities(
        filters,
        activities,
        myPackageName
    )
    activities.forEach {
        LogCollector.write(
            "~~~ LAUNCHER_SETTINGS",
            "isMyLauncherDefault() package: ${it.packageName}"
        )

        if (myPackageName == it.packageName) return true
    }
    LogCollector.write("~~~ LAUNCHER_SETTINGS", "isMyLauncherDefault() package unknown")

    return false
}

fun Activity.disableKeyguard() {
    setScreenTurnOnWhenLocked()
}

private fun Activity.setScreenTurnOnWhenLocked() {
    // API 27 and above use the activity flags plus a keyguard dismiss request; older versions set
    // the equivalent window flags instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(true)
        setTurnScreenOn(true)

        (getSystemService(AppCompatActivity.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(
            this,
            object : KeyguardManager.KeyguardDismissCallback() {
                // Only a successful dismissal is logged; failure and cancellation keep the default
                // callbacks.
                override fun onDismissSucceeded() {
                    super.onDismissSucceeded()
                    Utils.p(
                        tag = "LauncherActivityTag",
                        desc = "KeyguardManager.KeyguardDismissCallback # onDismissSucceeded"
                    )
                }
            })
    } else {
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
    }
}

fun AppCompatActivity.isAndroidGoEdition(): Boolean {
    val activityManager: ActivityManager =
        this.getSystemService(AppCompatActivity.ACTIVITY_SERVICE) as ActivityManager
    return activityManager.isLowRamDevice
}

/**
 * Returns false for null, or for an Activity that is destroyed or finishing. Any other context,
 * including non-Activity ones, passes.
 */
fun isValidContextForGlide(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    if (context is Activity) {
        if (context.isDestroyed || context.isFinishing) {
            return false
        }
    }
    return true
}
