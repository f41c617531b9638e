/*
 * Shows schedule entries in a RecyclerView. Each row has a start and end time of day, an enable
 * switch and seven day labels. The backing list is mutable: updateData swaps it, addItem and
 * removeItem change it, and the switch writes its state straight back into it. A shared isAlways
 * flag, set through triggerList, re-renders every row with different text colors, a disabled
 * switch and plain day labels. Clicks, long clicks and switch changes are forwarded, with the item
 * and its position, to an optional ScheduleClickListener.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.phones

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import dev.zero.application.Utils
import dev.zero.application.network.models.ScheduleItem
import dev.zero.application.network.models.ScheduleItemCache
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.ScheduleItemBinding
import java.util.Calendar
import java.util.TimeZone

class ScheduleAdapter(
    var listData: MutableList<ScheduleItem>
) : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    /**
     * Optional. When it is null, switch changes still update listData but nothing else is told.
     */
    var scheduleClickListener: ScheduleClickListener? = null
    /**
     * The switch is enabled only when this is true and isAlways is false. Setting this alone does
     * not redraw rows, so visible rows keep their old switch state until they are rebound.
     */
    var enableToEdit = true
    /**
     * When true, the time text turns black, the switches are disabled and no day label is
     * highlighted.
     */
    private var isAlways = false

    class ScheduleViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Rebinds every row, because the flag changes each row's colors and controls rather than one
     * item.
     */
    fun triggerList(isAlways: Boolean) {
        this.isAlways = isAlways
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.schedule_item, parent, false)
        return ScheduleViewHolder(adapterLayout)
    }

    override fun getItemCount() = listData.size

    /**
     * Replaces listData with a new list instead of editing the old one. Each cached entry's dow
     * becomes a fresh mutable list, so a reference held elsewhere to the previous list no longer
     * follows the adapter.
     */
    fun updateData(newData: List<ScheduleItemCache>) {
        listData = newData.map {
            ScheduleItem(
                it.enabled,
                it.start,
                it.end,
                it.dow.toMutableList()
            )
        }.toMutableList()
        notifyDataSetChanged()
    }

    fun addItem(newItem: ScheduleItem) {
        // After the append, the new item's index is size - 1. For example, with three items the
        // new one lands at index 3.
        listData.add(newItem)
        notifyItemInserted(listData.size - 1)
    }

    fun removeItem(position: Int) {
        // Throws IndexOutOfBoundsException for a position outside 0 until size.
        listData.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        val item = listData[position]
        val view = holder.view
        val binding = ScheduleItemBinding.bind(holder.view)

        // Both times are white normally and black when isAlways is true.
        binding.startTime.setTextColor(
            Utils.getColor(
                view.context,
                if (!isAlways) R.color.white else R.color.black
            )
        )
        binding.endTime.setTextColor(
            Utils.getColor(
                view.context,
                if (isAlways) R.color.black else R.color.white
            )
        )

        // start and end are stored in seconds and shown as GMT time of day
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        // Seconds times 1000L gives milliseconds as a Long. For example, start 30600 gives
        // 30,600,000 ms, shown as 08:30. Values past one day wrap, so 90000 shows 01:00.
        calendar.timeInMillis = item.start * 1000L
        binding.startTime.text =
            String.format(
                "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
        calendar.timeInMillis = item.end * 1000L
        binding.endTime.text =
            String.format(
                "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )

        // The switch can be toggled only outside isAlways mode and only while editing is allowed.
        binding.itemSwitch.isEnabled = (!isAlways && enableToEdit)
        // Detaching the listener before setting isChecked stops a recycled row's previous listener
        // from firing and reporting a switch the user never made.
        binding.itemSwitch.setOnCheckedChangeListener(null)
        binding.itemSwitch.isChecked = listData[position].enabled
        // Stores the new state in listData before the callback, so a later rebind shows it. The
        // position is the one captured when the row was bound.
        binding.itemSwitch.setOnCheckedChangeListener { _, isChecked ->
            listData[position].enabled = isChecked
            scheduleClickListener?.onScheduleSwitched(item, position, isChecked)
        }


        // Day labels are highlighted only for an enabled item outside isAlways mode. Labels day0
        // to day6 are checked against dow values 0 to 6, so a dow value outside that range
        // highlights nothing.
        if (!isAlways && item.enabled) {
            binding.day0.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(0)) 2131099716 else R.color.black
                )
            )
            binding.day1.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(1)) 2131099716 else R.color.black
                )
            )
            binding.day2.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(2)) 2131099716 else R.color.black
                )
            )
            binding.day3.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(3)) 2131099716 else R.color.black
                )
            )
            binding.day4.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(4)) 2131099716 else R.color.black
                )
            )
            binding.day5.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(5)) 2131099716 else R.color.black
                )
            )
            binding.day6.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (item.enabled && item.dow.contains(6)) 2131099716 else R.color.black
                )
            )
            // A bold label marks each day contained in dow, alongside the color set above.
            binding.day0.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(0)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day1.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(1)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day2.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(2)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day3.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(3)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day4.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(4)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day5.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(5)) Typeface.BOLD else Typeface.NORMAL
            )
            binding.day6.typeface = Typeface.defaultFromStyle(
                if (item.dow.contains(6)) Typeface.BOLD else Typeface.NORMAL
            )
        } else {
            // Every label is reset to black and normal weight, because a recycled row may still
            // carry highlighting from an earlier item.
            binding.day0.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day1.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day2.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day3.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day4.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day5.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            binding.day6.setTextColor(ContextCompat.getColor(view.context, R.color.black))
            listOf(binding.day0, binding.day1, binding.day2, binding.day3, binding.day4, binding.day5, binding.day6).forEach { it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL) }
        }

        // A tap reports the item and the position it was bound at.
        view.setOnClickListener { scheduleClickListener?.onScheduleClicked(item, position) }
        view.setOnLongClickListener {
            scheduleClickListener?.onScheduleLongClicked(item, position)
            // Returning true consumes the long press, so it is not also delivered as a click.
            true
        }
    }

    /**
     * Row events are delivered through this interface: a tap, a long press, or a switch change
     * with its new checked state.
     */
    interface ScheduleClickListener {
        fun onScheduleClicked(item: ScheduleItem, position: Int)
        fun onScheduleLongClicked(item: ScheduleItem, position: Int)
        fun onScheduleSwitched(item: ScheduleItem, position: Int, isChecked: Boolean)
    }
}
