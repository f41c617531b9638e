/*
 * Displays the activity_photo_slider layout as its whole content and adds no behavior beyond the
 * AppCompatActivity defaults.
 */
package com.zero.domofonlauncher.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zero.domofonlauncher.R

class PhotoSliderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_slider)
    }

    companion object
}
