/*
 * Kotlin extensions on View that change its margins, either at once or through an Animation that
 * grows the margins toward given targets. Both need the view's layoutParams to be
 * MarginLayoutParams.
 */
package dev.zero.application

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

/**
 * The Animation is only built and returned; the caller must start it. Each default target is the
 * view's current margin, read when the call is made, or 0.
 */
@SuppressLint("Recycle")
fun View.setMarginsAnimation(
    left : Int = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
    top : Int = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
    right : Int = (layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
    bottom : Int = (layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0

) : Animation {
    val marginLayoutParams = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val view = this@setMarginsAnimation
            val params = view.layoutParams as MarginLayoutParams
            // Each margin is scaled from 0 to its target, not from its current value: a target
            // left of 40 gives 20 at interpolatedTime 0.5.
            params.setMargins(
                (left * interpolatedTime).toInt(),
                (top * interpolatedTime).toInt(),
                (right * interpolatedTime).toInt(),
                (bottom * interpolatedTime).toInt()
            )
            // Assigning layoutParams back applies the new margins to the view.
            view.layoutParams = params
        }
    }
        .apply {
            interpolator = DecelerateInterpolator()
            duration = 300
            // Keeps the final transformation once the 300 ms animation ends.
            fillAfter = true
        }

    return marginLayoutParams
}

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val p = layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(left, top, right, bottom)
    // Start and end are set to match left and right, so both the absolute and the relative margins
    // agree.
    p.marginEnd = right
    p.marginStart = left
    layoutParams = p
}
