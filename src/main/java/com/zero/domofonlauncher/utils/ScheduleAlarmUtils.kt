package com.zero.domofonlauncher.utils

class ScheduleAlarmUtils {
    companion object {
        /**
         * Shared across the whole process and lost when the process dies.
         */
        val pendingIntentRequestCodeList = mutableListOf<Int>()
    }
}
