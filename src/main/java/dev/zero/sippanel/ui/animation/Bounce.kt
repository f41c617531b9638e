package dev.zero.sippanel.ui.animation

import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Shrinks the view a little and lets it bounce back to full size, the feedback of a pressed button.
 */
fun View.bounce() {
    animate().cancel()
    scaleX = 0.8f
    scaleY = 0.8f
    animate().scaleX(1f).scaleY(1f).setDuration(400).setInterpolator(BounceInterpolator()).start()
}

/**
 * Shows the given image (for example the green or grey state of a call button) and bounces.
 */
fun ImageView.bounce(@DrawableRes image: Int) {
    setImageResource(image)
    bounce()
}
