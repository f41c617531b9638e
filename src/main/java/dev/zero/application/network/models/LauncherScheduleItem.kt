/*
 * Schedule entry with an enabled flag, start and end times in milliseconds, a list of days of the
 * week and a random UUID. equals and hashCode ignore generatedID and compare dow by content, so
 * two entries with the same times and days given in any order are equal. update copies form's
 * fields but keeps this entry's generatedID.
 */
package dev.zero.application.network.models

import java.util.Calendar
import java.util.UUID

data class LauncherScheduleItem(
    val enabled: Boolean,
    val start: Long,
    val end: Long,
    val dow: List<Int>,
    val generatedID: UUID = UUID.randomUUID()
) {

    fun update(form: LauncherScheduleItem): LauncherScheduleItem {
        return this.copy(enabled = form.enabled,
            start = form.start,
            end = form.end,
            dow = form.dow
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is LauncherScheduleItem)
            return false

        // Each list must contain all of the other's items, so [1,2,2] and [2,1] count as equal
        // because order and duplicates are ignored.
        val listsContainsSameElements = this.dow.containsAll(other.dow) && other.dow.containsAll(this.dow)

        return this.enabled == other.enabled && this.start == other.start && this.end == other.end && listsContainsSameElements
    }

    override fun toString(): String {
        return "id=$generatedID, enabled=$enabled, start=${formatStart()}, end=${formatEnd()}, dow=$dow, startMillis=${start}, endMillis=${end}"
    }

    /**
     * Reads start in the default time zone, and minutes are not zero-padded, so 9:05 prints as
     * 9:5.
     */
    private fun formatStart(): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = start
        return "${cal.get(Calendar.HOUR_OF_DAY)}:${cal.get(Calendar.MINUTE)}"
    }

    private fun formatEnd(): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = end
        return "${cal.get(Calendar.HOUR_OF_DAY)}:${cal.get(Calendar.MINUTE)}"
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        // Because start and end are Longs, each step is computed as a Long and then truncated to
        // an Int.
        result = (31 * result + start).toInt()
        result = (31 * result + end).toInt()
        // order-independent, matching equals() which compares dow by content
        result = 31 * result + dow.toSet().hashCode()
        return result
    }
}
