/*
 * Shows a list of panels in a RecyclerView, where entries with a null address become clickable
 * panel rows and entries with any address become address header rows. getItemViewType and
 * onBindViewHolder both use the same null test, so each holder cast matches the view type created
 * for that position. A panel click turns that row red, calls onPanelClick and then blocks every
 * further panel click for 3500 ms through the isDoorOpening flag that all holders share.
 * lastItemPosition remembers the highlighted row so the previous one can be rebound to its normal
 * look.
 */
package dev.zero.application.opendoor.opendoordialog

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import dev.zero.application.R
import dev.zero.application.Utils
import dev.zero.application.databinding.RecyclerViewRowInnerBinding
import dev.zero.application.databinding.TextRowItemBinding
import dev.zero.application.opendoor.OpenDoorViewModel

class OpenDoorListAdapter(private val values: List<OpenDoorViewModel.Panel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by every PanelViewHolder because they are inner classes. It is set in clickAction and
     * cleared only by the delayed callback, so during that window any panel click does nothing.
     */
    private var isDoorOpening = false
    /**
     * Starts at 0, so the first click on any row other than 0 also calls notifyItemChanged(0).
     */
    private var lastItemPosition = 0

    /**
     * Called at the end of clickAction, after the row has already been switched to its red icon
     * and background.
     */
    var onPanelClick: ((panel: OpenDoorViewModel.Panel) -> Unit)? = null

    // Panels are shown in a single column when at most three entries have no address
    var isShowInColumn = values.filter { it.address.isNullOrEmpty() }.size <= 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ViewTypes.PANEL.value -> {
                val binding = RecyclerViewRowInnerBinding.inflate(inflater, parent, false)
                PanelViewHolder(binding)
            }

            ViewTypes.ADDRESS.value -> {
                val binding = TextRowItemBinding.inflate(inflater, parent, false)
                AddressViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Invalid type")
        }
    }

    /**
     * The cast depends on getItemViewType applying the identical null check. A mismatch would
     * throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = values[position]
        if (item.address == null) {
            (holder as PanelViewHolder).bindPanel(item)
        } else {
            (holder as AddressViewHolder).bindAddressTitle(item)
        }
    }

    override fun getItemCount(): Int = values.size

    override fun getItemViewType(position: Int): Int {
        return if (values[position].address == null) ViewTypes.PANEL.value else ViewTypes.ADDRESS.value
    }

    inner class PanelViewHolder(binding: RecyclerViewRowInnerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val clickView: LinearLayout = binding.clickView
        private val openDoorButton: AppCompatImageButton = binding.openDoorButton
        private val panelNameTextView: TextView = binding.panelNameTextView
        private val margin = Utils.dpToPx(4)
        private val height = Utils.dpToPx(4)

        fun bindPanel(item: OpenDoorViewModel.Panel) {
            if (isShowInColumn) {
                val clickViewParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = margin
                    marginEnd = margin
                }
                clickView.layoutParams = clickViewParams

                val panelNameParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
                panelNameTextView.layoutParams = panelNameParams
            } else {
                val clickViewParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )

                // adapterPosition counts address rows as well, so panels alternate by list index.
                // For example, positions 0 and 2 hug the start edge and position 1 hugs the end
                // edge.
                if (adapterPosition % 2 == 0) {
                    clickViewParams.gravity = Gravity.START
                    clickViewParams.marginStart = Utils.dpToPx(10)
                    clickView.layoutParams = clickViewParams
                } else {
                    clickViewParams.gravity = Gravity.END
                    clickViewParams.marginEnd = Utils.dpToPx(10)
                    clickView.layoutParams = clickViewParams
                }
            }

            panelNameTextView.text = item.panelName
            // Every bind resets the border to the normal shape. This is how notifyItemChanged on
            // the previous row removes its red highlight.
            clickView.setBackgroundResource(R.drawable.circular_border_shape)

            // Unknown or null icon values fall back to the lift drawable. clickAction uses the
            // same mapping to pick the red variants.
            val iconRes = when (item.icon) {
                "panel", "reader" -> R.drawable.ic_lift_green
                "gate" -> R.drawable.ic_gate_green
                "barrier" -> R.drawable.ic_barrier_green
                "fire-exit" -> R.drawable.ic_ladder_green
                else -> R.drawable.ic_lift_green
            }
            openDoorButton.setImageResource(iconRes)

            // The handler is shared by the button and the row so both behave identically. The
            // previous row is rebound before lastItemPosition moves to this one.
            val onClick = {
                if (!isDoorOpening) {
                    if (lastItemPosition != adapterPosition) {
                        notifyItemChanged(lastItemPosition)
                    }
                    lastItemPosition = adapterPosition
                    clickAction(item)
                    clickView.setBackgroundResource(R.drawable.circular_border_shape_red)
                }
            }

            openDoorButton.setOnClickListener { onClick() }
            clickView.setOnClickListener { onClick() }
        }

        override fun toString(): String = super.toString() + " '${panelNameTextView.text}'"

        private fun clickAction(panel: OpenDoorViewModel.Panel) {
            isDoorOpening = true

            // Change icon to red during opening
            val redIconRes = when (panel.icon) {
                "panel", "reader" -> R.drawable.ic_lift_red
                "gate" -> R.drawable.ic_gate_red
                "barrier" -> R.drawable.ic_barrier_red
                "fire-exit" -> R.drawable.ic_ladder_red
                else -> R.drawable.ic_lift_red
            }
            openDoorButton.setImageResource(redIconRes)

            // Captured so the delayed restore only touches this holder if it still shows the same
            // row. A recycled holder was already given a green icon by bindPanel.
            val openedPosition = adapterPosition
            Handler(Looper.getMainLooper()).postDelayed({
                // Restore icon to green
                val iconRes = when (panel.icon) {
                    "panel", "reader" -> R.drawable.ic_lift_green
                    "gate" -> R.drawable.ic_gate_green
                    "barrier" -> R.drawable.ic_barrier_green
                    "fire-exit" -> R.drawable.ic_ladder_green
                    else -> R.drawable.ic_lift_green
                }

                // The red background set in onClick is not reverted here. It stays until the row
                // is rebound, for example when another panel is clicked.
                if (adapterPosition == openedPosition) {
                    openDoorButton.setImageResource(iconRes)
                }
                // Cleared whether or not the icon was restored, so clicks unlock after 3.5 seconds
                // even when the row has scrolled away.
                isDoorOpening = false
            }, 3500)

            onPanelClick?.invoke(panel)
        }
    }

    inner class AddressViewHolder(binding: TextRowItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val addressTextView = binding.addressTitleTextView

        fun bindAddressTitle(item: OpenDoorViewModel.Panel) {
            addressTextView.text = item.address
        }
    }

    /**
     * The value is what getItemViewType returns and what onCreateViewHolder matches. Any other
     * value makes onCreateViewHolder throw.
     */
    enum class ViewTypes(val value: Int) {
        PANEL(0),
        ADDRESS(1);
    }
}
