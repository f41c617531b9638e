/*
 * Draws a battery as an outline, a tip and a fill whose width follows percent. setPercent, charge
 * and unCharge change the state and call invalidate so that onDraw runs again. setPercent keeps
 * percent within 0 to 100.
 */
package com.zero.domofonlauncher.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Battery outline filled to the level in percent; the fill turns green while charging.
 */
class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var percent = 0
        private set
    var isCharging = false
        private set

    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.GRAY
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setPercent(value: Int) {
        percent = value.coerceIn(0, 100)
        contentDescription = "$percent%"
        invalidate()
    }

    fun charge() {
        isCharging = true
        invalidate()
    }

    fun unCharge() {
        isCharging = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The tip takes 8% of the width. For example, at 100 px wide the body is 92 px, and the
        // tip spans 92 to 100 px between 30% and 70% of the height.
        val tip = width * 0.08f
        val body = width - tip
        canvas.drawRect(1f, 1f, body - 1f, height - 1f, frame)
        canvas.drawRect(body, height * 0.3f, width.toFloat(), height * 0.7f, frame)
        fill.color = when {
            isCharging -> Color.GREEN
            // Charging takes priority over a low level; red shows only at 15% or below while not
            // charging.
            percent <= 15 -> Color.RED
            else -> Color.GRAY
        }
        // The fill is inset 4 px from the body's edges. At 50% on a 92 px body it runs from 4 to 4
        // + 84 × 0.5 = 46 px.
        canvas.drawRect(4f, 4f, 4f + (body - 8f) * percent / 100f, height - 4f, fill)
    }
}
