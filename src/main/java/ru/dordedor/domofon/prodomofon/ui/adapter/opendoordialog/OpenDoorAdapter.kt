/*
 * Shows the open-door dialog list, which mixes address headings with door panels. Entries with a
 * null address become tappable panel rows, and all others become plain text headings. Rows are
 * laid out in a single column when at most three entries have a null or empty address; otherwise
 * panels alternate left and right by position. Tapping a panel tints its button with the panel's
 * active color, highlights its row, rebinds the previously tapped row and calls onPanelClick.
 * Further taps on any panel are then ignored for 3.5 seconds, after which the button returns to
 * its inactive tint. The isDoorOpening and lastItemPosition fields are shared by every holder of
 * one adapter.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter.opendoordialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import dev.zero.application.Utils
import java.util.Locale
import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.RecyclerViewRowInnerBinding
import ru.dordedor.domofon.prodomofon.databinding.TextRowItemBinding
import ru.dordedor.domofon.prodomofon.ui.viewmodel.OpenDoorDialogViewModel
import kotlin.text.replaceFirst

class OpenDoorAdapter(
    private val values: List<OpenDoorDialogViewModel.Panel>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewTypes(val value: Int) {
        PANEL(0), ADDRESS(1)
    }

    //ON PANEL CLICKED
    var onPanelClick: ((item: OpenDoorDialogViewModel.Panel) -> Unit)? = null

    /**
     * Because every PanelViewHolder shares this flag, taps on all panels are ignored until the
     * delayed reset in clickAction runs.
     */
    private var isDoorOpening = false

    /**
     * Position of the most recently tapped panel. It starts at 0, so the first tap on any other
     * row also rebinds row 0.
     */
    private var lastItemPosition: Int = 0

    /**
     * Computed once from the initial list. It counts entries whose address is null or empty,
     * meaning panels plus any empty-string addresses. Example: 3 panels and 2 headings give true
     * (one column), while 4 panels give false.
     */
    val isShowInColumn: Boolean =
        values.filter { it.address.isNullOrEmpty() }.size <= 3

    /**
     * viewType comes from getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ViewTypes.PANEL.value -> {
                val binding =
                    RecyclerViewRowInnerBinding.inflate(
                        inflater,
                        parent,
                        false,
                    )
                PanelViewHolder(binding)
            }
            ViewTypes.ADDRESS.value -> {
                val binding =
                    TextRowItemBinding.inflate(
                        inflater,
                        parent,
                        false,
                    )
                AddressViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid type")
        }
    }

    /**
     * Uses the same address == null test as getItemViewType, so each cast matches the holder that
     * was inflated for that position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        if (item.address == null)
            (holder as PanelViewHolder).bindPanel(item)
        else
            (holder as AddressViewHolder).bindAddressTitle(item)
    }

    override fun getItemCount(): Int = values.size

    /**
     * An empty-string address is not null, so it renders as a heading row with blank text.
     */
    override fun getItemViewType(position: Int): Int {
        return if (values[position].address == null) ViewTypes.PANEL.value
        else ViewTypes.ADDRESS.value
    }

    inner class AddressViewHolder(
        binding: TextRowItemBinding,
    ) : ViewHolder(binding.root) {

        private val addressTextView: TextView = binding.addressTitleTextView

        fun bindAddressTitle(item: OpenDoorDialogViewModel.Panel) {
            addressTextView.text = item.address
        }

    }

    inner class PanelViewHolder(
        binding: RecyclerViewRowInnerBinding,
    ) : ViewHolder(binding.root) {
        private val clickView: LinearLayout = binding.clickView
        private val openDoorButton: AppCompatImageButton = binding.openDoorButton
        private val panelNameTextView: TextView = binding.panelNameTextView
        /**
         * Resolved from the item on each bind. setErrorTint and setDefaultTint read these fields,
         * so they must be set before the first tint call.
         */
        private var activeColor: Int = 0
        private var unactiveColor: Int = 0
        private val margin: Int = Utils.dpToPx(4)
        private val height: Int = Utils.dpToPx(4)


        /**
         * In column mode, clickView fills the width with 4dp side margins and the name takes the
         * remaining weight. Otherwise, even adapter positions sit at the start and odd positions
         * at the end, each with a 10dp margin. Heading rows count toward positions, so panels at 1
         * and 3 both sit at the end.
         */
        fun bindPanel(item: OpenDoorDialogViewModel.Panel) {
            if (isShowInColumn) {
                val clickViewParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                clickViewParams.marginStart = margin
                clickViewParams.marginEnd = margin
                clickView.layoutParams = clickViewParams

                val panelNameTextViewParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
                panelNameTextView.layoutParams = panelNameTextViewParams
            } else if (absoluteAdapterPosition.mod(2) == 0) {
                val clickViewParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                clickViewParams.gravity = Gravity.START
                clickViewParams.marginStart = Utils.dpToPx(10)
                clickView.layoutParams = clickViewParams
            } else {
                val clickViewParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                clickViewParams.gravity = Gravity.END
                clickViewParams.marginEnd = Utils.dpToPx(10)
                clickView.layoutParams = clickViewParams
            }

            Log.i("WHAT_A_COLOR_TAG", "a: ${item.activeColor}")
            Log.i("WHAT_A_COLOR_TAG", "u: ${item.unactiveColor}")
            Log.i("WHAT_A_COLOR_TAG", "r: ${R.color.green}")

            // Colors arrive as strings. A leading "0x" is swapped for "#" so Color.parseColor
            // accepts it; for example, "0xFF00FF00" becomes "#FF00FF00". A null or empty string
            // falls back to a color resource, and an unparseable string makes Color.parseColor
            // throw IllegalArgumentException.
            activeColor =
                if (item.activeColor.isNullOrEmpty())
                    ContextCompat.getColor(openDoorButton.context, R.color.green)
                else
                    Color.parseColor(item.activeColor.replaceFirst("0x", "#"))
            unactiveColor =
                if (item.unactiveColor.isNullOrEmpty())
                    ContextCompat.getColor(openDoorButton.context, R.color.borderColor)
                else
                    Color.parseColor(item.unactiveColor.replaceFirst("0x", "#"))

            Log.i("WHAT_A_COLOR_TAG", "a: $activeColor")
            Log.i("WHAT_A_COLOR_TAG", "u: $unactiveColor")
            Log.i("WHAT_A_COLOR_TAG", "r: ${ContextCompat.getColor(openDoorButton.context, R.color.green)}")

            // Every bind resets the tint and background to their defaults. This is what clears the
            // selected look when a row is recycled or rebound through notifyItemChanged.
            setDefaultTint(openDoorButton)
            panelNameTextView.text = item.panelName
            clickView.setBackgroundResource(R.drawable.default_ripple_effect)
            Log.i("WHAT_A_ICON", "icon name: ${item.icon}")
            // The icon name is matched case-insensitively. A null or unrecognised name falls back
            // to the reader icon.
            when (item.icon?.lowercase(Locale.ROOT)) {
                "barrier" -> openDoorButton.setImageResource(R.drawable.ic_barrier)
                "gate" -> openDoorButton.setImageResource(R.drawable.ic_gate)
                "panel" -> openDoorButton.setImageResource(R.drawable.ic_panel)
                "pram" -> openDoorButton.setImageResource(R.drawable.ic_pram)
                "reader" -> openDoorButton.setImageResource(R.drawable.ic_reader)
                "fire-exit" -> openDoorButton.setImageResource(R.drawable.ic_fire)
                else -> openDoorButton.setImageResource(R.drawable.ic_reader)
            }
            // The button and the whole row run the same tap handling.
            openDoorButton.setOnClickListener {
                if (!isDoorOpening) {
                    // Rebinding the previously tapped row restores its default background and
                    // tint.
                    if (lastItemPosition != absoluteAdapterPosition) {
                        notifyItemChanged(lastItemPosition)
                    }
                    lastItemPosition = absoluteAdapterPosition
                    clickAction(item)
                    clickView.setBackgroundResource(R.drawable.default_ripple_effect_selected)
                }
            }
            clickView.setOnClickListener {
                if (!isDoorOpening) {
                    if (lastItemPosition != absoluteAdapterPosition) {
                        notifyItemChanged(lastItemPosition)
                    }
                    lastItemPosition = absoluteAdapterPosition
                    clickAction(item)
                    clickView.setBackgroundResource(R.drawable.default_ripple_effect_selected)
                }
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + panelNameTextView.text + "'"
        }

        /**
         * Sets the busy flag and the active tint, then posts a reset to the main looper after 3500
         * ms. onPanelClick runs immediately rather than after the delay.
         */
        private fun clickAction(item: OpenDoorDialogViewModel.Panel) {
            isDoorOpening = true

            setErrorTint(openDoorButton)
            Handler(Looper.getMainLooper()).postDelayed({
                setDefaultTint(openDoorButton)
                isDoorOpening = false
            }, 3500)
            onPanelClick?.invoke(item)

        }

        /**
         * Applies the panel's active color as the button's background tint while a door is being
         * opened.
         */
        private fun setErrorTint(btn: AppCompatImageButton) {
            ViewCompat.setBackgroundTintList(
                btn,
                ColorStateList.valueOf(activeColor)
            )
        }

        /**
         * Applies the inactive color. It is used on every bind and again when the 3.5-second wait
         * ends.
         */
        private fun setDefaultTint(btn: AppCompatImageButton) {
            ViewCompat.setBackgroundTintList(
                btn,
                ColorStateList.valueOf(unactiveColor)
            )
        }
    }
}
