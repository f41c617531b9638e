/*
 * Chains permission requests for one activity and reports a single yes-or-no result. Each request
 * call adds Permission groups to a pending list, and rationale stores an optional message.
 * checkPermission then chooses between an immediate answer, a rationale dialog and the system
 * dialog. Every path ends in sendResultAndCleanUp, which clears the pending state before it runs
 * the callback.
 */
package ru.dordedor.domofon.prodomofon.permission

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * Asks for a set of Permission groups: request(...).rationale(text).checkPermission { allGranted -> }.
 * Granted ones answer at once; otherwise the rationale (when the system says to show one) comes
 * before the system request. from() registers the result launcher, so it must be called before
 * the activity is STARTED (e.g. in a property initializer).
 */
class PermissionManager private constructor(private val activity: ComponentActivity) {

    /**
     * Grows with each request call and is emptied only when a result is sent, so groups from
     * earlier calls stay until then.
     */
    private val requiredPermissions = mutableListOf<Permission>()
    private var rationale: String? = null
    private var callback: (Boolean) -> Unit = {}

    private val permissionCheck =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
            sendResultAndCleanUp(grantResults.isNotEmpty() && grantResults.all { it.value })
        }

    fun rationale(description: String): PermissionManager {
        rationale = description
        return this
    }

    fun request(vararg permission: Permission): PermissionManager {
        requiredPermissions.addAll(permission)
        return this
    }

    fun checkPermission(callback: (Boolean) -> Unit) {
        this.callback = callback
        when {
            // If nothing was requested, all is true on the empty array and the callback gets true
            // at once.
            permissions().all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED } ->
                sendResultAndCleanUp(true)
            rationale != null && permissions().any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok) { _, _ -> permissionCheck.launch(permissions()) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> sendResultAndCleanUp(false) }
                    .setOnCancelListener { sendResultAndCleanUp(false) }
                    .show()
            else -> permissionCheck.launch(permissions())
        }
    }

    /**
     * Groups may share permissions, so distinct sends each name only once; for example, two groups
     * holding the same permission give a one-element array.
     */
    private fun permissions() = requiredPermissions.flatMap { it.permissions.toList() }.distinct().toTypedArray()

    private fun sendResultAndCleanUp(allGranted: Boolean) {
        // The callback is copied and reset before it runs, so a callback that starts a new request
        // keeps its new state instead of having it wiped.
        val done = callback
        requiredPermissions.clear()
        rationale = null
        callback = {}
        done(allGranted)
    }

    companion object {
        fun from(activity: ComponentActivity) = PermissionManager(activity)
    }
}
