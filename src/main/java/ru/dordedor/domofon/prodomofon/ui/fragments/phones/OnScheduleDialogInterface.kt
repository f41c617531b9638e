/*
 * Lets a listener receive a ScheduleItem when one is created or saved.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import dev.zero.application.network.models.ScheduleItem

interface OnScheduleDialogInterface {
    fun onScheduleItemCreated(scheduleItem: ScheduleItem)
    fun onScheduleItemSaved(scheduleItem: ScheduleItem)
}
