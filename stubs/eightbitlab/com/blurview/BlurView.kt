/*
 * Stand-in for Dimezis' BlurView 2.x (not the real library; a renderer): a FrameLayout that takes
 * the root and the radius the code sets and draws its children without blurring what is behind.
 */
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var blurRoot: ViewGroup? = null
    var blurRadius = 0f
        private set

    fun setupWith(rootView: ViewGroup): BlurView {
        blurRoot = rootView
        return this
    }

    fun setBlurRadius(radius: Float): BlurView {
        blurRadius = radius
        return this
    }
}
