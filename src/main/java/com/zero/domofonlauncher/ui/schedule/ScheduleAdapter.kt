/*
 * Binds a mutable list of LauncherScheduleItem to rows, each showing start and end time as HH:mm,
 * an enable switch and seven day labels. Two flags change rendering: isAlways greys every row and
 * disables switches, and enableToEdit also disables switches. The list reference passed in is kept
 * and edited in place by updateItem, addItem, removeItem and by switch toggles, so the caller's
 * list sees the same changes. Row clicks, long clicks and toggles are reported with the item and
 * its bound position to the ScheduleClickListener.
 */
package com.zero.domofonlauncher.ui.schedule

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.ScheduleItemBinding
import dev.zero.application.Utils
import dev.zero.application.network.models.LauncherScheduleItem
import java.util.Calendar

class ScheduleAdapter(private var listData: MutableList<LauncherScheduleItem>) :
        RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {

    /**
     * When false, switches are disabled; applied only on the next bind because the setter does not
     * notify.
     */
    private var enableToEdit: Boolean = true

    /**
     * When true, every row is drawn greyed with its switch disabled and no highlighted days.
     */
    private var isAlways: Boolean = false
    private var scheduleClickListener: ScheduleAdapter.ScheduleClickListener? = null

    fun setEnableToEdit(enableToEdit: Boolean) {
        this.enableToEdit = enableToEdit
    }

    fun setScheduleClickListener(scheduleClickListener: ScheduleClickListener?) {
        this@ScheduleAdapter.scheduleClickListener = scheduleClickListener
    }

    /**
     * Rebinds every row so the new colouring and switch state reach rows already on screen.
     */
    fun triggerList(isAlways: Boolean){
        this.isAlways = isAlways

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder =
            ScheduleViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.launcher_schedule_item,
                            parent,
                            false
                    )
            )

    override fun getItemCount(): Int = listData.size

    /**
     * Matches the first item with the same generatedID and replaces it with the result of update;
     * an unknown id leaves the list alone. No notify call is made, so a visible row changes only
     * when it is rebound.
     */
    fun updateItem(item: LauncherScheduleItem) {
        val itemPositionToUpdate = listData.indexOfFirst { it.generatedID == item.generatedID }

        if (itemPositionToUpdate != -1) {
            listData[itemPositionToUpdate] = listData[itemPositionToUpdate].update(item)
            Utils.p("ScheduleFragment", "updateSchedule in list: $listData")
        }
    }

    /**
     * Appends at the end and notifies only that slot, e.g. a list of 3 gets the new item at
     * position 3.
     */
    fun addItem(newItem: LauncherScheduleItem) {
        listData.add(newItem)
        notifyItemInserted(listData.size - 1)
    }

    /**
     * notifyDataSetChanged rebinds every row, so the positions captured by the click and switch
     * listeners shift along with the list; an out-of-range index throws.
     */
    fun removeItem(i: Int) {
        listData.removeAt(i)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {

        val item = listData[position]

        val view = holder.getView()

        with(ScheduleItemBinding.bind(holder.getView())) {

            // Times are black normally and grey when isAlways is set.
            startTime.setTextColor(Utils.getColor(view.context, if(!isAlways) R.color.primaryTextBlack else R.color.secondaryTextGrey))
            endTime.setTextColor(Utils.getColor(view.context, if(!isAlways) R.color.primaryTextBlack else R.color.secondaryTextGrey))

            // Converts the millis to hour and minute in the default time zone; %02d pads, so 7:05
            // becomes "07:05". The same Calendar is reused for the end time.
            val c = Calendar.getInstance().apply {
                timeInMillis = item.start
            }

            startTime.text = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))

            c.timeInMillis = item.end
            endTime.text = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))

            // Toggling is allowed only when not in isAlways mode and editing is enabled.
            itemSwitch.isEnabled = !isAlways && enableToEdit
            // The previous listener is removed first because a recycled switch still holds the
            // listener of its old row, and setting isChecked would fire it and write into the
            // wrong position.
            itemSwitch.setOnCheckedChangeListener(null)
            itemSwitch.isChecked = listData[position].enabled

            // Builds a new item with the new checked state and the current start, end and dow,
            // merges it through update, then reports it. Uses the position captured at bind time.
            itemSwitch.setOnCheckedChangeListener { _, isChecked ->
                listData[position] = listData[position].update(LauncherScheduleItem(isChecked,
                        listData[position].start,
                        listData[position].end,
                        listData[position].dow
                ))

                scheduleClickListener?.onScheduleSwitched(listData[position], position, isChecked)
            }

            // day0..day6 are Monday..Sunday; dow holds Calendar day numbers (Sunday = 1)
            if (!isAlways && item.enabled) {
                // Days are coloured only for an enabled item outside isAlways mode. E.g. dow {2,
                // 7} makes day0 and day5 dark and bold, while the other five stay grey and normal.
                day0.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(2)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day1.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(3)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day2.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(4)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day3.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(5)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day4.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(6)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day5.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(7)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )
                day6.setTextColor(
                        ContextCompat.getColor(
                                view.context,
                                if (item.enabled && item.dow.contains(1)) R.color.colorPrimaryDark else R.color.secondaryTextGrey
                        )
                )

                // Bold marks exactly the days contained in dow.
                day0.typeface = Typeface.defaultFromStyle(if (item.dow.contains(2)) Typeface.BOLD else Typeface.NORMAL)
                day1.typeface = Typeface.defaultFromStyle(if (item.dow.contains(3)) Typeface.BOLD else Typeface.NORMAL)
                day2.typeface = Typeface.defaultFromStyle(if (item.dow.contains(4)) Typeface.BOLD else Typeface.NORMAL)
                day3.typeface = Typeface.defaultFromStyle(if (item.dow.contains(5)) Typeface.BOLD else Typeface.NORMAL)
                day4.typeface = Typeface.defaultFromStyle(if (item.dow.contains(6)) Typeface.BOLD else Typeface.NORMAL)
                day5.typeface = Typeface.defaultFromStyle(if (item.dow.contains(7)) Typeface.BOLD else Typeface.NORMAL)
                day6.typeface = Typeface.defaultFromStyle(if (item.dow.contains(1)) Typeface.BOLD else Typeface.NORMAL)
            } else {
                // Disabled items and isAlways mode reset every label to grey and normal weight;
                // without this, a recycled row would keep the previous item's highlights.
                day0.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day1.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day2.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day3.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day4.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day5.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                day6.setTextColor(ContextCompat.getColor(view.context, R.color.secondaryTextGrey))
                listOf(day0, day1, day2, day3, day4, day5, day6).forEach { it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL) }
            }
        }

        // Reports the item and position as they were at bind time.
        view.setOnClickListener {
            scheduleClickListener?.onScheduleClicked(item, position)
        }

        // Returning true consumes the long press, so onScheduleClicked is not also fired for it.
        view.setOnLongClickListener {
            scheduleClickListener?.onScheduleLongClicked(item, position)

            true
        }
    }

    /**
     * Only exposes the root view; the layout binding is created afresh in onBindViewHolder.
     */
    class ScheduleViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun getView(): View  = view
    }

    /**
     * Implemented by the host screen to react to row taps, long presses and switch toggles.
     */
    interface ScheduleClickListener {
        fun onScheduleClicked(item: LauncherScheduleItem, position: Int)

        fun onScheduleLongClicked(item: LauncherScheduleItem, position: Int)

        fun onScheduleSwitched(item: LauncherScheduleItem, position: Int, isChecked: Boolean)
    }
}
