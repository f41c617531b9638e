/*
 * Stand-in for br.com.simplepass loading-button-android 2.x's CircularProgressButton (not the real
 * library): a Button that keeps the progress state startAnimation() puts it in, until
 * revertAnimation() (no morphing).
 */
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    var isAnimating = false
        private set

    fun startAnimation() {
        isAnimating = true
    }

    fun revertAnimation() {
        isAnimating = false
    }
}
