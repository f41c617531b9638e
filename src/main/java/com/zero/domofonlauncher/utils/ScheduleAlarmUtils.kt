/*
 * Arms exact wake-up alarms that broadcast to ChangeScreenSaverReceiver at the next weekly
 * occurrence of a LauncherScheduleItem's start time (image slider) or end time (screen saver), and
 * cancels them again. findNearestSchedule picks which enabled item comes up next. The start
 * functions compute the trigger time and pass it, with a fresh PendingIntent, to setExactAlarm.
 * Each PendingIntent gets a random request code, also used as its intent action, and that code is
 * recorded in the shared pendingIntentRequestCodeList. The cancel functions walk that list to
 * rebuild the same PendingIntents and then empty it; the list lives only in memory.
 */
package com.zero.domofonlauncher.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zero.domofonlauncher.receiver.ChangeScreenSaverReceiver
import dev.zero.application.PendingIntentCompat
import dev.zero.application.Utils
import dev.zero.application.logcollector.LogCollector
import dev.zero.application.network.models.LauncherScheduleItem
import java.util.Calendar
import kotlin.random.Random

class ScheduleAlarmUtils {
    companion object {
        /**
         * Holds the request codes of every PendingIntent the schedule functions have created and
         * not yet cancelled. generateUniquePositiveInt adds to it and the cancel functions drain
         * it.
         */
        val pendingIntentRequestCodeList = mutableListOf<Int>()
    }
}

/**
 * Weekdays in dow are compared with Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
 * Saturday. Every enabled item is tried on each of its weekdays at its start or end hour and
 * minute, and the one with the fewest minutes from now wins. On a tie, the earlier item in the
 * list is kept. Returns null when no item is enabled or every enabled item has an empty dow.
 */
fun findNearestSchedule(scheduleList: List<LauncherScheduleItem>, useStart: Boolean): LauncherScheduleItem? {
    val currentDate = Calendar.getInstance()
    val currentDay = currentDate.get(Calendar.DAY_OF_WEEK)
    val currentHour = currentDate.get(Calendar.HOUR_OF_DAY)
    val currentMinute = currentDate.get(Calendar.MINUTE)

    var nearestSchedule: LauncherScheduleItem? = null
    var minDifference = Long.MAX_VALUE

    for (schedule in scheduleList) {
        if (!schedule.enabled) continue

        val scheduleTime = Calendar.getInstance()
        // Only the hour and minute of the stored millis are used, read in the default time zone;
        // the date is ignored.
        if (useStart) scheduleTime.timeInMillis = schedule.start
        else scheduleTime.timeInMillis = schedule.end
        val scheduleHour = scheduleTime.get(Calendar.HOUR_OF_DAY)
        val scheduleMinute = scheduleTime.get(Calendar.MINUTE)

        for (day in schedule.dow) {
            // Counts the days ahead to that weekday: today Wednesday (4) and day Monday (2) give
            // (2 - 4 + 7) % 7 = 5.
            val daysUntilSchedule = (day - currentDay + 7) % 7
            var scheduleTimeInMinutes =
                daysUntilSchedule * 24 * 60 + scheduleHour * 60 + scheduleMinute
            val currentTimeInMinutes = currentHour * 60 + currentMinute
            // A slot earlier today comes round again in a week.
            if (scheduleTimeInMinutes < currentTimeInMinutes) scheduleTimeInMinutes += 7 * 24 * 60
            if (currentTimeInMinutes <= scheduleTimeInMinutes) {
                // Worked example: at 10:00 today (600), with the slot at 09:30 today (570), the
                // wrap gives 570 + 10080 = 10650, a difference of 10050 minutes. A slot at the
                // same minute as now gives 0.
                val difference = (scheduleTimeInMinutes - currentTimeInMinutes).toLong()
                if (difference < minDifference) {
                    minDifference = difference
                    nearestSchedule = schedule
                }
            }
        }
    }

    return nearestSchedule
}

/**
 * Sets one alarm for the next start time of the schedule, trying three cases in turn: later today,
 * a later weekday this week, or the earliest weekday next week. If dow is empty, nothing is set
 * and earlier alarms stay untouched; the outcome is only logged. The pending intent tells the
 * receiver to run the image slider action.
 */
fun Activity.startImageSliderAlarm(schedule: LauncherScheduleItem) {
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # try to set alarm...")
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # dow origin: ${schedule.dow}")
    // Sorted so that firstOrNull below yields the nearest later weekday.
    val dayInFuture = schedule.dow.sorted()
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # dow sorted: $dayInFuture")
    val calendar = Calendar.getInstance()
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS",
        "ImageSliderAlarm # now calendar: ${calendar.timeInMillis}"
    )
    val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
    val currentMinute = calendar.get(Calendar.MINUTE)
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS",
        "ImageSliderAlarm # current calendar: ${calendar.timeInMillis}"
    )

    // Only the hour and minute of schedule.start matter.
    val calendar2 = Calendar.getInstance().apply { timeInMillis = schedule.start }

    val hour = calendar2.get(Calendar.HOUR_OF_DAY)
    val minute = calendar2.get(Calendar.MINUTE)

    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # current time: " +
                "$currentHour:$currentMinute # current day: $currentDayOfWeek"
    )

    // The test is strictly later, so if now equals the start minute, today is skipped. A dow
    // holding only today then lands a week ahead through the wrap branch.
    val isStartInFuture: Boolean = (currentHour * 60 + currentMinute) < (hour * 60 + minute)
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS",
        "ImageSliderAlarm # isStartInFuture = " +
                "(${currentHour * 60 + currentMinute} < ${hour * 60 + minute}) = $isStartInFuture"
    )
    if (isStartInFuture && dayInFuture.contains(currentDayOfWeek)) {
        // Setting DAY_OF_WEEK to today's value keeps the date, so only the time moves.
        calendar.apply {
            set(Calendar.DAY_OF_WEEK, currentDayOfWeek)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getImageSliderPendingIntent())
        return
    }

    // Later means a larger DAY_OF_WEEK value, so Sunday (1) is never later than any other day and
    // is only reached through the wrap branch. For example, today Thursday (5) with dow [2, 6]
    // picks 6.
    val futureDay = dayInFuture.firstOrNull { it > currentDayOfWeek }
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # futureDay: $futureDay")
    futureDay?.let {
        calendar.apply {
            // Adding to the day of month rolls over month and year ends.
            add(Calendar.DAY_OF_MONTH, it - currentDayOfWeek)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getImageSliderPendingIntent())
        return
    }

    // Reached when no listed weekday is later this week; minimum is null only for an empty dow.
    val minimum = dayInFuture.minOrNull()

    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # dayInPast: $minimum")
    minimum?.let {
        // Wraps into the next week. For example, today Friday (6) and minimum Monday (2) adds 3
        // days; today itself (a time already passed) adds 7.
        val daysUntilNextDay = (it - currentDayOfWeek + 6) % 7 + 1
        calendar.add(Calendar.DAY_OF_WEEK, daysUntilNextDay)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # daysToAdd: $daysUntilNextDay")
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getImageSliderPendingIntent())
        return
    }

    // Only an empty dow gets here.
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # alarm wasn't set")
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS", "ImageSliderAlarm # current time: " +
                "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
    )
}

/**
 * Runs the same three-case search as startImageSliderAlarm, but timed on schedule.end and sending
 * the screen saver action.
 */
fun Activity.startScreenSaverAlarm(schedule: LauncherScheduleItem) {
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # try to set alarm...")
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # dow origin: ${schedule.dow}")
    val dayInFuture = schedule.dow.sorted()
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # dow sorted: $dayInFuture")
    val calendar = Calendar.getInstance()
    val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
    val currentMinute = calendar.get(Calendar.MINUTE)
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS",
        "ScreenSaverAlarm # current calendar: ${calendar.timeInMillis}"
    )

    val calendar2 = Calendar.getInstance().apply { timeInMillis = schedule.end }

    val hour = calendar2.get(Calendar.HOUR_OF_DAY)
    val minute = calendar2.get(Calendar.MINUTE)

    // Compares now with the end time, strictly, so the end minute itself counts as passed.
    val isStartInFuture: Boolean = (currentHour * 60 + currentMinute) < (hour * 60 + minute)

    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # " +
                "current time: $currentHour:$currentMinute # current day: $currentDayOfWeek"
    )

    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # isStartInFuture = " +
                "(${currentHour * 60 + currentMinute} < ${hour * 60 + minute}) = $isStartInFuture"
    )
    if (dayInFuture.contains(currentDayOfWeek) && isStartInFuture) {
        calendar.apply {
            set(Calendar.DAY_OF_WEEK, currentDayOfWeek)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getScreenSaverPendingIntent())
        return
    }

    val futureDay = dayInFuture.firstOrNull { it > currentDayOfWeek }
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # futureDay: $futureDay")
    futureDay?.let {
        calendar.apply {
            add(Calendar.DAY_OF_MONTH, it - currentDayOfWeek)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getScreenSaverPendingIntent())
        return
    }

    val minimum = dayInFuture.minOrNull()

    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # dayInPast: $minimum")
    minimum?.let {
        // Today Saturday (7) and minimum Sunday (1) give (1 - 7 + 6) % 7 + 1 = 1 day.
        val daysUntilNextDay = (it - currentDayOfWeek + 6) % 7 + 1
        calendar.add(Calendar.DAY_OF_WEEK, daysUntilNextDay)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # daysToAdd: $daysUntilNextDay")
        LogCollector.write(
            "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # current time: " +
                    "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
        )
        setExactAlarm(calendar, getScreenSaverPendingIntent())
        return
    }

    // Only an empty dow gets here, and nothing is scheduled.
    LogCollector.write("~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # alarm wasn't set")
    LogCollector.write(
        "~~~ LAUNCHER_SCHEDULERS", "ScreenSaverAlarm # current time: " +
                "${System.currentTimeMillis()} # alarm time: ${calendar.timeInMillis}"
    )
}

/**
 * RTC_WAKEUP takes wall-clock time and wakes the device. From API 23 the alarm also fires while
 * the device is idle in Doze.
 */
private fun Activity.setExactAlarm(calendar: Calendar, intent: PendingIntent) {
    val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            intent
        )
    } else {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, intent)
    }
}

/**
 * Each call gets a fresh request code, mirrored in the action, which makes it a distinct
 * PendingIntent. Previous alarms therefore stay armed until a cancel function runs. The extra
 * tells the receiver which mode to start.
 */
private fun Activity.getImageSliderPendingIntent(): PendingIntent {
    val requestCode = generateUniquePositiveInt()
    val intent = Intent(application, ChangeScreenSaverReceiver::class.java).apply {
        putExtra("INTENT_ACTION_KEY", "prodomofon.intent.launcher.IMAGE_SLIDER_ACTION")
        action = requestCode.toString()
    }
    return PendingIntentCompat.getBroadcast(
        application,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

private fun Activity.getScreenSaverPendingIntent(): PendingIntent {
    val requestCode = generateUniquePositiveInt()
    Utils.p("LockScreenDEBUG_KEY", "startLockscreen() from ScreenSAVERIntent")

    val intent = Intent(application, ChangeScreenSaverReceiver::class.java).apply {
        putExtra("INTENT_ACTION_KEY", "prodomofon.intent.launcher.SCREEN_SAVER_ACTION")
        action = requestCode.toString()
    }
    return PendingIntentCompat.getBroadcast(
        application,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT
    )
}

/**
 * Draws from 1 to Int.MAX_VALUE - 1 until it hits a value not yet in the list, then records that
 * value before returning it.
 */
private fun generateUniquePositiveInt(): Int {
    val pendingIntentRequestCodeList = ScheduleAlarmUtils.pendingIntentRequestCodeList
    Utils.p("DEBUG_RANDOM_NUMBER_TAG", "list before: $pendingIntentRequestCodeList")
    var rand: Int
    do {
        rand = Random.nextInt(1, Int.MAX_VALUE) // Генерация числа от 1 до Int.MAX_VALUE
        Utils.p("DEBUG_RANDOM_NUMBER_TAG", "generated random number: $rand")
    } while (pendingIntentRequestCodeList.contains(rand)) // Если число уже есть в списке, генерируем новое
    pendingIntentRequestCodeList.add(rand) // Добавляем число в список
    Utils.p("DEBUG_RANDOM_NUMBER_TAG", "list before: $pendingIntentRequestCodeList")
    return rand
}

/**
 * context builds the matching intents, while application supplies the alarm manager and the
 * PendingIntents.
 */
fun Activity.cancelAllAlarms(context: Application) {
    Utils.p("ScreenSaver_DEBUG", "Cancel all alarms. before SIZE: ${ScheduleAlarmUtils.pendingIntentRequestCodeList.size}")
    cancelImageSliderAlarms(context)
    cancelScreenSaverAlarms(context)
    Utils.p("ScreenSaver_DEBUG", "Cancel all alarms. after  SIZE: ${ScheduleAlarmUtils.pendingIntentRequestCodeList.size}")
}

fun Activity.cancelImageSliderAlarms(context: Application) {
    val alarmManager =
        application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent =
        Intent(context, ChangeScreenSaverReceiver::class.java).apply {
            putExtra("INTENT_ACTION_KEY", "prodomofon.intent.launcher.IMAGE_SLIDER_ACTION")
        }
    // PendingIntent matching compares action and component but not extras. Because this loop is
    // keyed by the code-derived action, it cancels every recorded alarm, screen saver ones
    // included, and leaves the list empty.
    with(ScheduleAlarmUtils.pendingIntentRequestCodeList.iterator()) {
        while (hasNext()) {
            val curRequestCode = next()
            intent.action = curRequestCode.toString()
            // If the PendingIntent no longer exists, this call creates one only so that it can be
            // cancelled.
            val pi = PendingIntentCompat.getBroadcast(
                application,
                curRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Cancels the alarm and then the PendingIntent itself. Removal goes through the
            // iterator, so draining the list while walking it raises no
            // ConcurrentModificationException.
            alarmManager.cancel(pi)
            pi.cancel()
            remove()
        }
    }
}

fun Activity.cancelScreenSaverAlarms(context: Application) {
    val alarmManager =
        application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    Utils.p("LockScreenDEBUG_KEY", "startLockscreen() from ScreenSAVERIntent CLOSE")

    val intent =
        Intent(context, ChangeScreenSaverReceiver::class.java).apply {
            putExtra("INTENT_ACTION_KEY", "prodomofon.intent.launcher.SCREEN_SAVER_ACTION")
        }
    // When called from cancelAllAlarms, the list has already been emptied by
    // cancelImageSliderAlarms, so this loop does nothing there.
    with(ScheduleAlarmUtils.pendingIntentRequestCodeList.iterator()) {
        while (hasNext()) {
            val curRequestCode = next()
            intent.action = curRequestCode.toString()
            val pi = PendingIntentCompat.getBroadcast(
                application,
                curRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager.cancel(pi)
            pi.cancel()
            remove()
        }
    }
}
