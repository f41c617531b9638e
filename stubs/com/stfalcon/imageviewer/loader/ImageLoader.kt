/* Stand-in for StfalconImageViewer (not the real library): the loader the app passes to the viewer. */
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

fun interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
