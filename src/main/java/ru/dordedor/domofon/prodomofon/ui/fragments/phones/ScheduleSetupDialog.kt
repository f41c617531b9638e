/*
 * Shows a dialog that either edits an existing schedule item or creates a new one, from two
 * 24-hour time pickers and seven day toggles. Each picker stores its time as seconds since
 * midnight in start or end, and the day views add or remove indexes 0..6 in dow. onCreate seeds
 * these fields from the given item, wires the listeners and then calls setupWith, which sets the
 * pickers and, through setupDays, the day styles. The save button hands the result to the
 * registered OnScheduleDialogInterface and closes the dialog, but refuses while no day is
 * selected.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import dev.zero.application.Utils
import dev.zero.application.network.models.ScheduleItem
import java.util.Calendar
import java.util.TimeZone
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ScheduleDialogContentBinding

/**
 * A non-null schedule puts the dialog in edit mode, where that same object is changed in place on
 * save. A null schedule makes the dialog build a new item instead.
 */
class ScheduleSetupDialog(context: Context, private val schedule: ScheduleItem?) : Dialog(context, R.style.MyDialog) {

    private var dialogInterface: OnScheduleDialogInterface? = null

    /**
     * Seconds since midnight. For example, 08:30 is stored as 8*3600 + 30*60 = 30600. Both stay 0
     * (00:00) until a schedule or a picker sets them.
     */
    private var start = 0
    private var end = 0

    // здесь не выбраны никакие дни
    private var dow = mutableListOf<Int>()


    init {
        // The context must be an Activity, because the cast throws for any other Context.
        setOwnerActivity(context as Activity)
        // The back key and outside touches do not close the dialog, so it ends only through the
        // close button or a successful save.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setDialogInterface(dialogInterface: OnScheduleDialogInterface?) {
        this.dialogInterface = dialogInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: ScheduleDialogContentBinding = ScheduleDialogContentBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // Set the animation
        val window = window
        // The attributes object is changed in place, so there is no separate setAttributes call.
        val wlp = window?.attributes
        wlp?.windowAnimations = R.style.MyAnimation_Window

        // The day list is copied with toMutableList, so toggling days does not touch the caller's
        // item unless the user saves. Closing the dialog leaves the item unchanged.
        if (schedule != null) {
            start = schedule.start
            end = schedule.end
            dow = schedule.dow.toMutableList()
        }

        // Set 24 hour view
        binding.timePicker1.setIs24HourView(true)
        binding.timePicker2.setIs24HourView(true)

        // The value is the picked time converted to seconds: 23:59 gives 23*3600 + 59*60 = 86340.
        // No check compares it with end.
        binding.timePicker1.setOnTimeChangedListener { view, hourOfDay, minute -> start = hourOfDay * 3600 + minute * 60 }
        binding.timePicker2.setOnTimeChangedListener { view, hourOfDay, minute -> end = hourOfDay * 3600 + minute * 60 }

        binding.closeButton.setOnClickListener { dismiss() }

        // Saving requires at least one day in dow. Without a registered dialogInterface, the item
        // is still updated (in edit mode) and the dialog still closes, but no callback runs.
        binding.addScheduleBtn.setOnClickListener {
            if (dow.size > 0) {
                if (schedule != null) {
                    schedule.start = start
                    schedule.end = end
                    // The item now holds this dialog's own list instance, the same one the day
                    // toggles change.
                    schedule.dow = dow

                    dialogInterface?.onScheduleItemSaved(schedule)
                } else {
                    // The first constructor argument is always true for items created here. dow
                    // keeps the order in which days were tapped, so tapping day3 and then day1
                    // gives [3, 1].
                    dialogInterface?.onScheduleItemCreated(
                        ScheduleItem(
                            true, start, end, dow
                        )
                    )
                }

                dismiss()
            }
            else {
                // With no day selected, the dialog stays open, shows a toast and shakes the days
                // container as a cue.
                Utils.showToast(it.context, R.string.dialog_no_day_selected)

                // анимация
                val animTranslate = AnimationUtils
                    .loadAnimation(context, R.anim.animation_shake)
                binding.daysContainer.startAnimation(animTranslate)
            }
        }

        // Each day view toggles its own index. contains guards the add, so taps never create
        // duplicates. The colour and weight pair (colorPrimary with bold for selected, grey with
        // normal for unselected) must match what setupDays draws.
        binding.day0.setOnClickListener {
            if (dow.contains(0)) {
                dow.remove(0)
                binding.day0.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day0.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(0)
                binding.day0.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day0.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day1.setOnClickListener {
            if (dow.contains(1)) {
                dow.remove(1)
                binding.day1.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day1.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(1)
                binding.day1.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day2.setOnClickListener {
            if (dow.contains(2)) {
                dow.remove(2)
                binding.day2.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day2.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(2)
                binding.day2.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day2.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day3.setOnClickListener {
            if (dow.contains(3)) {
                dow.remove(3)
                binding.day3.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day3.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(3)
                binding.day3.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day3.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day4.setOnClickListener {
            if (dow.contains(4)) {
                dow.remove(4)
                binding.day4.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day4.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(4)
                binding.day4.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day4.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day5.setOnClickListener {
            if (dow.contains(5)) {
                dow.remove(5)
                binding.day5.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day5.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(5)
                binding.day5.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day5.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        binding.day6.setOnClickListener {
            if (dow.contains(6)) {
                dow.remove(6)
                binding.day6.setTextColor(Utils.getColor(it.context, R.color.md_grey_600))
                binding.day6.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                dow.add(6)
                binding.day6.setTextColor(Utils.getColor(it.context, R.color.colorPrimary))
                binding.day6.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        // This runs after the fields are seeded and the listeners are attached. start and end
        // already hold the item's values, so the pickers and the fields agree whether or not
        // setting a picker fires its listener.
        setupWith(schedule, binding)
    }

    /**
     * With no item, both pickers show 00:00, matching the start = end = 0 defaults. Otherwise each
     * stored second count is turned back into an hour and a minute.
     */
    fun setupWith(item: ScheduleItem?, binding: ScheduleDialogContentBinding) {
        if (item == null) {
            // TimePicker's hour and minute properties exist from API 23. Older devices use
            // currentHour and currentMinute instead.
            if (Build.VERSION.SDK_INT >= 23) {
                binding.timePicker1.hour = 0
                binding.timePicker1.minute = 0
                binding.timePicker2.hour = 0
                binding.timePicker2.minute = 0
            } else {
                binding.timePicker1.currentHour = 0
                binding.timePicker1.currentMinute = 0
                binding.timePicker2.currentHour = 0
                binding.timePicker2.currentMinute = 0
            }
        } else {
            // setup times
            val c = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

            if (Build.VERSION.SDK_INT >= 23) {
                // The calendar is in GMT, so the seconds are read as a plain clock time with no
                // device time-zone shift. For example, 30600 s is 30600000 ms, which gives
                // HOUR_OF_DAY 8 and MINUTE 30. A value of 86400 or more wraps to the next day's
                // hour.
                c.timeInMillis = 1000L * item.start

                binding.timePicker1.hour = c.get(Calendar.HOUR_OF_DAY)
                binding.timePicker1.minute = c.get(Calendar.MINUTE)

                c.timeInMillis = 1000L * item.end

                binding.timePicker2.hour = c.get(Calendar.HOUR_OF_DAY)
                binding.timePicker2.minute = c.get(Calendar.MINUTE)
            } else {
                c.timeInMillis = 1000L * item.start

                binding.timePicker1.currentHour = c.get(Calendar.HOUR_OF_DAY)
                binding.timePicker1.currentMinute = c.get(Calendar.MINUTE)

                c.timeInMillis = 1000L * item.end

                binding.timePicker2.currentHour = c.get(Calendar.HOUR_OF_DAY)
                binding.timePicker2.currentMinute = c.get(Calendar.MINUTE)
            }
        }

        // Redraws the day views from dow, which onCreate has already seeded from the item.
        setupDays(binding)

    }

    /**
     * Paints all seven day views from dow alone, so it can be called again whenever dow changes
     * wholesale. Indexes in dow outside 0..6 are simply not shown.
     */
    fun setupDays(binding: ScheduleDialogContentBinding) {
        binding.day0.setTextColor(ContextCompat.getColor(context, if (dow.contains(0)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day1.setTextColor(ContextCompat.getColor(context, if (dow.contains(1)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day2.setTextColor(ContextCompat.getColor(context, if (dow.contains(2)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day3.setTextColor(ContextCompat.getColor(context, if (dow.contains(3)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day4.setTextColor(ContextCompat.getColor(context, if (dow.contains(4)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day5.setTextColor(ContextCompat.getColor(context, if (dow.contains(5)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day6.setTextColor(ContextCompat.getColor(context, if (dow.contains(6)) R.color.colorPrimary else R.color.md_grey_600))
        binding.day0.typeface = Typeface.defaultFromStyle(if (dow.contains(0)) Typeface.BOLD else Typeface.NORMAL)
        binding.day1.typeface = Typeface.defaultFromStyle(if (dow.contains(1)) Typeface.BOLD else Typeface.NORMAL)
        binding.day2.typeface = Typeface.defaultFromStyle(if (dow.contains(2)) Typeface.BOLD else Typeface.NORMAL)
        binding.day3.typeface = Typeface.defaultFromStyle(if (dow.contains(3)) Typeface.BOLD else Typeface.NORMAL)
        binding.day4.typeface = Typeface.defaultFromStyle(if (dow.contains(4)) Typeface.BOLD else Typeface.NORMAL)
        binding.day5.typeface = Typeface.defaultFromStyle(if (dow.contains(5)) Typeface.BOLD else Typeface.NORMAL)
        binding.day6.typeface = Typeface.defaultFromStyle(if (dow.contains(6)) Typeface.BOLD else Typeface.NORMAL)
    }

    /**
     * Dropping the listener here means no callback can reach it after the dialog leaves the
     * window. A caller that shows the dialog again must call setDialogInterface again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dialogInterface = null
    }
}
