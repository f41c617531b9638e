package com.zero.domofonlauncher.service

import android.content.Context

enum class ServiceState {
    STARTED,
    STOPPED,
}

private const val NAME = "ENDLESS_SERVICE_KEY"
private const val KEY = "ENDLESS_SERVICE_STATE"

/**
 * The state is kept in preferences, so it outlives the process; never set reads as STOPPED.
 */
fun setServiceState(context: Context, state: ServiceState) {
    context.getSharedPreferences(NAME, 0).edit().putString(KEY, state.name).apply()
}

fun getServiceState(context: Context): ServiceState {
    val value = context.getSharedPreferences(NAME, 0).getString(KEY, ServiceState.STOPPED.name)
    return ServiceState.valueOf(value!!)
}
