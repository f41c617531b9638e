/*
 * A modal dialog for creating or editing one launcher schedule item: two 24-hour time pickers set
 * a start and end time, and seven weekday labels toggle the days it applies to. The picked times
 * live in the start and end fields as epoch milliseconds, and the days live in dow as
 * Calendar.DAY_OF_WEEK numbers. onCreate copies any given item into these fields and wires the
 * listeners, then setupWith fills the pickers and setupDays styles the labels from the same state.
 * Saving reports through the listener from setDialogInterface, which is cleared when the dialog
 * leaves the window, so it must be set before showing.
 */
package com.zero.domofonlauncher.ui.schedule

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.ScheduleDialogContentBinding
import dev.zero.application.Utils
import dev.zero.application.network.models.LauncherScheduleItem
import java.util.Calendar

/**
 * A null schedule means create mode and a non-null one means edit mode; the choice decides both
 * how the pickers are filled and which listener callback fires on save.
 */
class ScheduleSetupDialog(context: Context, private val schedule: LauncherScheduleItem?) : Dialog(context, R.style.CustomDialogTheme) {

    /**
     * Receives the created or updated item; a null value means saving still closes the dialog but
     * reports nothing.
     */
    private var dialogInterface: OnScheduleDialogInterface? = null

    /**
     * Epoch milliseconds of a full date and time, not minutes of the day; both stay 0 until copied
     * from the item, set by setupWith or changed in a picker.
     */
    private var start = 0L
    private var end = 0L
    // Calendar.DAY_OF_WEEK values; day0 is Monday (2), day6 is Sunday (1)
    private var dow = mutableListOf<Int>()

    init {
        // The cast throws ClassCastException unless the dialog is built with an Activity context.
        ownerActivity = context as Activity
        // Back and outside taps do nothing, so the only ways out are the close button and a
        // successful save.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setDialogInterface(dialogInterface: OnScheduleDialogInterface?) {
        this.dialogInterface = dialogInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ScheduleDialogContentBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        window?.apply {
            attributes?.windowAnimations = R.style.FastAnswerDialogAnimation
        }

        // toMutableList makes a new list, so toggling days here never changes the caller's item
        // until it is saved.
        if (schedule != null) {
            start = schedule.start
            end = schedule.end
            dow = schedule.dow.toMutableList()
        }

        binding.timePicker1.setIs24HourView(true)
        binding.timePicker2.setIs24HourView(true)

        binding.timePicker1.setOnTimeChangedListener { view, hours, minute ->
            Utils.p("ScreenSaver_DEBUG", "start hours: $hours minute: $minute")
            Utils.p("ScreenSaver_DEBUG", "current: ${Calendar.getInstance().timeInMillis}")
            // Only hour and minute are replaced, so the value keeps today's date and the current
            // seconds and milliseconds; for example, picking 08:30 at 14:05:17.250 gives today at
            // 08:30:17.250.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hours)
            calendar.set(Calendar.MINUTE, minute)
            start = calendar.timeInMillis
            // This second Calendar repeats the same hour and minute only for the log line below;
            // it does not affect start.
            val c = Calendar.getInstance()
            c[Calendar.HOUR_OF_DAY] = hours
            c[Calendar.MINUTE] = minute
            Utils.p("ScreenSaver_DEBUG", "start long: ${c.timeInMillis}")
            Utils.p("ScreenSaver_DEBUG", "start int: $start")
        }

        binding.timePicker2.setOnTimeChangedListener { view, hours, minute ->
            Utils.p("ScreenSaver_DEBUG", "end hours: $hours minute: $minute")
            Utils.p("ScreenSaver_DEBUG", "current: ${Calendar.getInstance().timeInMillis}")
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hours)
            calendar.set(Calendar.MINUTE, minute)
            end = calendar.timeInMillis
            Utils.p("ScreenSaver_DEBUG", "end: $end")
        }

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        binding.addScheduleBtn.setOnClickListener { v ->
            if (start > end) {
                Utils.showToast(v.context, context.getString(R.string.start_time_more_end_error))
                val shake: Animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                binding.timePicker1.startAnimation(shake)
                binding.timePicker2.startAnimation(shake)
                return@setOnClickListener
            }

            // At least one weekday must be selected; with none, the dialog stays open and shakes
            // the day row.
            if (dow.size > 0) {
                if (schedule != null) {
                    // The edit keeps the item's enabled flag and replaces the times and days, and
                    // the result of schedule.update is what gets reported.
                    val updatedItem = schedule.update(LauncherScheduleItem(
                        enabled = schedule.enabled,
                        start = start,
                        end = end,
                        dow = dow
                    ))
                    dialogInterface?.onLauncherScheduleItemSaved(updatedItem)
                } else {
                    // A newly created item always starts enabled.
                    val item = LauncherScheduleItem(
                        enabled = true,
                        start = start,
                        end = end,
                        dow = dow
                    )
                    dialogInterface?.onLauncherScheduleItemCreated(item)
                }
                // The dialog closes only on this path; both error paths return with it still open.
                dismiss()
            } else {
                Utils.showToast(v.context, R.string.select_day_of_week)
                val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                binding.daysContainer.startAnimation(shake)
            }
        }

        // Each day label toggles its number in dow and restyles itself: bold in the primary color
        // when selected, normal grey when not. The contains check keeps this handler from adding
        // duplicates, and the list order follows the clicks, not the week.
        binding.day0.setOnClickListener { v ->
            if (dow.contains(2)) {
                dow.remove(2)
                binding.day0.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(2)
                binding.day0.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        binding.day1.setOnClickListener { v ->
            if (dow.contains(3)) {
                dow.remove(3)
                binding.day1.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day1.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(3)
                binding.day1.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        binding.day2.setOnClickListener { v ->
            if (dow.contains(4)) {
                dow.remove(4)
                binding.day2.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day2.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(4)
                binding.day2.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day2.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        binding.day3.setOnClickListener { v ->
            if (dow.contains(5)) {
                dow.remove(5)
                binding.day3.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day3.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(5)
                binding.day3.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day3.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        binding.day4.setOnClickListener { v ->
            if (dow.contains(6)) {
                dow.remove(6)
                binding.day4.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day4.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(6)
                binding.day4.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day4.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        binding.day5.setOnClickListener { v ->
            if (dow.contains(7)) {
                dow.remove(7)
                binding.day5.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day5.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(7)
                binding.day5.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day5.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        // The last label maps to 1 because Calendar numbers Sunday as 1 and Monday as 2.
        binding.day6.setOnClickListener { v ->
            if (dow.contains(1)) {
                dow.remove(1)
                binding.day6.setTextColor(Utils.getColor(v.context, R.color.secondaryTextGrey))
                binding.day6.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(1)
                binding.day6.setTextColor(Utils.getColor(v.context, R.color.colorPrimaryDark))
                binding.day6.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        setupWith(schedule, binding)
    }

    /**
     * In create mode the start picker shows the current time and the end picker shows 00:00. In
     * edit mode the stored milliseconds are read back in the device's default time zone. The hour
     * and minute properties need API 23, and older versions use currentHour and currentMinute.
     */
    private fun setupWith(item: LauncherScheduleItem?, binding: ScheduleDialogContentBinding) {
        if (item == null) {
            val c = Calendar.getInstance()
            // start is set to now here, while end keeps whatever value it already holds.
            start = c.timeInMillis
            if (Build.VERSION.SDK_INT >= 23) {
                binding.timePicker1.hour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker1.minute = c[Calendar.MINUTE]

                binding.timePicker2.hour = 0
                binding.timePicker2.minute = 0

            } else {
                binding.timePicker1.currentHour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker1.currentMinute = c[Calendar.MINUTE]

                binding.timePicker2.currentHour = 0
                binding.timePicker2.currentMinute = 0
            }
        } else {
            val c = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= 23) {
                // One Calendar is reused, first holding start and then end, so the start fields
                // must be read before it is reset.
                c.timeInMillis = item.start
                binding.timePicker1.hour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker1.minute = c[Calendar.MINUTE]

                c.timeInMillis = item.end
                binding.timePicker2.hour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker2.minute = c[Calendar.MINUTE]

            } else {
                c.timeInMillis = item.start
                binding.timePicker1.currentHour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker1.currentMinute = c[Calendar.MINUTE]

                c.timeInMillis = item.end
                binding.timePicker2.currentHour = c[Calendar.HOUR_OF_DAY]
                binding.timePicker2.currentMinute = c[Calendar.MINUTE]
            }
        }

        // This runs after dow has been loaded in onCreate, so the labels reflect the edited item's
        // days.
        setupDays(binding)
    }

    /**
     * Applies the same selected and unselected styling as the click handlers, computed from dow,
     * so the labels match the state before any click.
     */
    private fun setupDays(binding: ScheduleDialogContentBinding) {
        binding.day0.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(2)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day1.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(3)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day2.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(4)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day3.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(5)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day4.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(6)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day5.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(7)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day6.setTextColor(
            ContextCompat.getColor(
                context,
                if (dow.contains(1)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
            )
        )
        binding.day0.typeface =
            Typeface.defaultFromStyle(if (dow.contains(2)) Typeface.BOLD else Typeface.NORMAL)
        binding.day1.typeface =
            Typeface.defaultFromStyle(if (dow.contains(3)) Typeface.BOLD else Typeface.NORMAL)
        binding.day2.typeface =
            Typeface.defaultFromStyle(if (dow.contains(4)) Typeface.BOLD else Typeface.NORMAL)
        binding.day3.typeface =
            Typeface.defaultFromStyle(if (dow.contains(5)) Typeface.BOLD else Typeface.NORMAL)
        binding.day4.typeface =
            Typeface.defaultFromStyle(if (dow.contains(6)) Typeface.BOLD else Typeface.NORMAL)
        binding.day5.typeface =
            Typeface.defaultFromStyle(if (dow.contains(7)) Typeface.BOLD else Typeface.NORMAL)
        binding.day6.typeface =
            Typeface.defaultFromStyle(if (dow.contains(1)) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * Dropping the listener here means a later save cannot reach a host that is gone, and the
     * dialog stops holding a reference to it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dialogInterface = null
    }
}
