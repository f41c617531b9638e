/*
 * Stand-in for pedromassango's doubleClick library (not the real library): a click listener that
 * tells a double tap (two clicks within the interval) from a single one (reported when the
 * interval passes without a second click).
 */
package com.pedromassango.doubleclick

import android.os.Handler
import android.os.Looper
import android.view.View

interface DoubleClickListener {
    fun onSingleClick(view: View)
    fun onDoubleClick(view: View)
}

class DoubleClick(private val listener: DoubleClickListener, private val interval: Long = 200L) : View.OnClickListener {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    override fun onClick(view: View) {
        val first = pending
        if (first != null) {
            handler.removeCallbacks(first)
            pending = null
            listener.onDoubleClick(view)
        } else {
            pending = Runnable { pending = null; listener.onSingleClick(view) }.also { handler.postDelayed(it, interval) }
        }
    }
}
