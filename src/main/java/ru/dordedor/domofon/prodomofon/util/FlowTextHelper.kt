/*
 * Flows message text beside a thumbnail by measuring the thumbnail and setting a leading-margin
 * span over the whole text. It then clears the text view's left-to-right constraint.
 */
package ru.dordedor.domofon.prodomofon.util

import android.text.Spannable
import android.text.Spanned
import android.view.Display
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import dev.zero.application.Utils

import kotlin.math.ceil

object FlowTextHelper {
    fun tryFlowText(thumbnailView: View, messageView: TextView, display: Display, ss: Spannable) {
        thumbnailView.measure(display.width, display.height)
        val height = thumbnailView.measuredHeight
        val width = thumbnailView.measuredWidth
        // For example, a height of 100 px with a text size of 40 px gives ceil(2.5) = 3 indented
        // lines, or 4 when the width differs from the height.
        var spanned_lines = ceil((height / messageView.paint.textSize).toDouble()).toInt()
        if (width != height) {
            ++spanned_lines
        }
        ss.setSpan(MyLeadingMarginSpan2(spanned_lines, width + Utils.dpToPx(32)), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageView.text = ss
        val layoutParams = messageView.layoutParams as ConstraintLayout.LayoutParams
        // -1 unsets this constraint.
        layoutParams.leftToRight = -1
        messageView.layoutParams = layoutParams
    }
}
