/*
 * Callbacks a schedule dialog uses to return a newly created or a saved LauncherScheduleItem.
 */
package com.zero.domofonlauncher.ui.schedule

import dev.zero.application.network.models.LauncherScheduleItem

interface OnScheduleDialogInterface {

    fun onLauncherScheduleItemCreated(launcherScheduleItem: LauncherScheduleItem)

    fun onLauncherScheduleItemSaved(launcherScheduleItem: LauncherScheduleItem)
}
