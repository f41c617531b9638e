package com.zero.domofonlauncher.utils

import android.annotation.SuppressLint
import android.content.Context
import dev.zero.application.Utils

/**
 * Collapses the notification shade through the hidden StatusBarManager.collapsePanels (needs
 * EXPAND_STATUS_BAR). With isExpand true it expands it instead.
 */
class BlockStatusBar(private val context: Context, private val isExpand: Boolean) {

    @SuppressLint("WrongConstant")
    fun collapseNow() {
        try {
            val service = context.getSystemService("statusbar") ?: return
            val method = if (isExpand) "expandNotificationsPanel" else "collapsePanels"
            service.javaClass.getMethod(method).invoke(service)
        } catch (e: Exception) {
            Utils.p("BlockStatusBar", "collapseNow: $e")
        }
    }
}
