package dev.zero.sippanel.ui.animation

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Swaps the image (for an ImageView given a drawable) and plays a short scale-up-and-back bounce.
 */
fun View.bounce(@DrawableRes drawable: Int? = null) {
    if (drawable != null && this is ImageView) setImageResource(drawable)
    animate().cancel()
    animate().scaleX(1.2f).scaleY(1.2f).setDuration(120).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(120)
    }
}
