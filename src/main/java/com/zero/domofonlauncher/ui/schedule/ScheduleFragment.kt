/*
 * Shows the launcher's schedule list and lets the user create, edit, toggle and delete schedules,
 * plus an "always show photo frame" switch. Config holds the stored schedules and the switch
 * value. The adapter is filled once from Config, and each later change is written to Config first
 * and then applied to the adapter by hand. Item taps come back from the adapter through
 * ScheduleClickListener. ScheduleSetupDialog reports created or edited items through
 * OnScheduleDialogInterface, and every change ends with cancelAllAlarms on the host activity. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.zero.domofonlauncher.ui.schedule

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.LauncherFragmentScheduleBinding
import com.zero.domofonlauncher.utils.cancelAllAlarms

import dev.zero.application.Config
import dev.zero.application.Utils
import dev.zero.application.network.models.LauncherScheduleItem

@SuppressLint("NotifyDataSetChanged")
class ScheduleFragment : Fragment(), ScheduleAdapter.ScheduleClickListener, OnScheduleDialogInterface {

    companion object {
        private const val TAG = "ScheduleFragment"

        fun newInstance() = ScheduleFragment().apply { arguments = Bundle() }
    }

    private var _binding: LauncherFragmentScheduleBinding? = null
    private val binding get() = _binding
    /**
     * Built on first access in onViewCreated and kept for the fragment's life, so it reads Config
     * only once and later changes must reach it through addItem, updateItem or removeItem.
     */
    private val scheduleAdapter: ScheduleAdapter by lazy { ScheduleAdapter(Config.getScheduleList()) }
    private var alwaysEnabled = false
    /**
     * Compared with ==, so reaching exactly 10 items blocks adding: the click shows a toast and a
     * newly created item hides the button.
     */
    private val maxSchedulesCount = 10
    /**
     * Set on each showSetupDialog call; reading it before the first dialog would throw.
     */
    private lateinit var setupDialog: ScheduleSetupDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = LauncherFragmentScheduleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.scheduleLayout
        binding?.scheduleLayout?.scheduleList?.layoutManager = LinearLayoutManager(context)
        binding?.scheduleLayout?.scheduleList?.adapter = scheduleAdapter
        wrapAddBtn()
        updateInterface()
        // Listeners are removed before alwaysSwitch.isChecked is set from Config, so restoring the
        // saved value does not fire the listener and write Config again; they are attached again
        // afterwards.
        clearButtonsListeners()
        alwaysEnabled = Config.isAlwaysShowPhotoFrame()
        Utils.p(TAG, "isAlwaysShowPhotoFrame: $alwaysEnabled")
        binding?.scheduleLayout?.let {
            it.alwaysSwitch.isChecked = alwaysEnabled
            it.addBtn.isEnabled = !alwaysEnabled
        }
        scheduleAdapter.triggerList(alwaysEnabled)
        initButtonsListeners()
        updateInterface()
    }

    /**
     * Clearing the binding means any later binding?. call, such as from a dialog callback, does
     * nothing instead of touching a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun clearButtonsListeners() {
        binding?.let {
            it.scheduleLayout.addBtn.setOnClickListener(null)
            it.scheduleLayout.alwaysSwitch.setOnCheckedChangeListener(null)
        }
    }

    private fun initButtonsListeners() {
        binding?.let {
            it.scheduleLayout.addBtn.setOnClickListener { ctx ->
                if (scheduleAdapter.itemCount == maxSchedulesCount) {
                    Utils.showToast(ctx.context, R.string.max_schedules_message)
                } else {
                    showSetupDialog()
                }
            }
            // Saves the flag, passes it to the adapter and disables adding while it is on,
            // matching the startup state set in onViewCreated.
            it.scheduleLayout.alwaysSwitch.setOnCheckedChangeListener { _, isChecked ->
                Config.setAlwaysShowPhotoFrame(isChecked)
                alwaysEnabled = isChecked
                scheduleAdapter.triggerList(alwaysEnabled)
                it.scheduleLayout.addBtn.isEnabled = !isChecked
            }
        }
    }

    /**
     * Always shows the add button and enables the switch, then registers this fragment for item
     * clicks and lets items be edited.
     */
    private fun updateInterface() {
        binding?.let {
            it.scheduleLayout.let { section ->
                section.addBtn.isVisible = true
                section.alwaysSwitch.isEnabled = true
            }
            scheduleAdapter.setScheduleClickListener(this)
            scheduleAdapter.setEnableToEdit(true)
        }
    }

    // Tints the add button: darker accent when pressed, accent when enabled, grey when disabled
    private fun wrapAddBtn() {
        val primaryColor = Utils.getColor(context, R.color.colorAccent)
        val hsv = FloatArray(3) {0f}
        Color.colorToHSV(primaryColor, hsv)
        // Only the brightness drops by 10%, so hue and saturation stay the same; for example, V =
        // 0.8 becomes 0.72.
        hsv[2] *= 0.90f
        val darkerColor = Color.HSVToColor(hsv)
        // Android uses the first state set that matches, so the pressed colour wins over plain
        // enabled, and a disabled button falls through to grey.
        val states = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
            ),
            intArrayOf(
                darkerColor,
                primaryColor,
                Utils.getColor(context, R.color.grey_AAA),
            )
        )
        ViewCompat.setBackgroundTintList(binding!!.scheduleLayout.addBtn, states)
    }

    /**
     * A null item opens the dialog for a new schedule and a non-null item opens it for editing;
     * the dialog chooses which callback to call.
     */
    private fun showSetupDialog(item: LauncherScheduleItem? = null) {
        setupDialog = ScheduleSetupDialog(requireContext(), item).apply {
            setDialogInterface(this@ScheduleFragment)
        }
        setupDialog.show()
    }

    override fun onScheduleClicked(item: LauncherScheduleItem, position: Int) {
        showSetupDialog(item)
    }

    override fun onScheduleLongClicked(item: LauncherScheduleItem, position: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.attention)
            .setMessage(R.string.delete_schedule_warn_message)
            .setPositiveButton(R.string.continue_action) { _, _ ->
                Utils.p(TAG, "remove item at position: $position # item: $item")
                // The item is removed from Config by value and from the adapter by the clicked
                // position, so both must still refer to the same entry.
                Config.removeSchedule(item)
                scheduleAdapter.removeItem(position)
                // After a delete the count is below the limit again, which undoes the GONE set in
                // onLauncherScheduleItemCreated.
                binding?.let { it.scheduleLayout.addBtn.isVisible = true }
                activity?.let { it.cancelAllAlarms(requireActivity().application) }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    override fun onScheduleSwitched(item: LauncherScheduleItem, position: Int, isChecked: Boolean) {
        Utils.p(TAG, "onScheduleSwitched() item: $item # position: $position # isChecked: $isChecked")
        // The new on/off state travels inside item; isChecked is only logged.
        Config.updateSchedule(item)
        scheduleAdapter.updateItem(item)
        activity?.let { it.cancelAllAlarms(requireActivity().application) }
    }

    override fun onLauncherScheduleItemSaved(newItem: LauncherScheduleItem) {
        Utils.p(TAG, "onLauncherScheduleItemSaved() item: $newItem")
        Config.updateSchedule(newItem)
        scheduleAdapter.updateItem(newItem)
        // updateItem is followed by a full refresh so the edited row is redrawn.
        scheduleAdapter.notifyDataSetChanged()
        activity?.let { it.cancelAllAlarms(requireActivity().application) }
    }

    override fun onLauncherScheduleItemCreated(newItem: LauncherScheduleItem) {
        Utils.p(TAG, "onLauncherScheduleItemCreated() item: $newItem")
        Config.saveSchedule(newItem)
        scheduleAdapter.addItem(newItem)
        activity?.let { it.cancelAllAlarms(requireActivity().application) }
        binding?.let {
            // Hides the button once the new item brings the count to the limit; otherwise the
            // button stays visible.
            it.scheduleLayout.addBtn.visibility =
                if (scheduleAdapter.itemCount == maxSchedulesCount) View.GONE else View.VISIBLE
        }
    }
}
