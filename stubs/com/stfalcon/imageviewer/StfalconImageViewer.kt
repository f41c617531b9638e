/*
 * Stand-in for StfalconImageViewer (not the real library): a full-screen dialog with a ViewPager of
 * the images, each drawn by the app's ImageLoader, and the app's overlay view on top.
 */
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    fun interface OnImageChangeListener { fun onImageChange(position: Int) }

    val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    private val pager = ViewPager(builder.context)
    private var images: List<T> = builder.images

    private val adapter = object : PagerAdapter() {
        override fun getCount() = images.size
        override fun isViewFromObject(view: View, any: Any) = view === any
        override fun getItemPosition(any: Any) = POSITION_NONE
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
            builder.loader.loadImage(view, images[position])
            container.addView(view)
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
    }

    init {
        pager.adapter = adapter
        pager.currentItem = builder.startPosition
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { builder.changeListener?.onImageChange(position) }
        })
        val root = FrameLayout(builder.context)
        root.addView(pager)
        builder.overlay?.let { (it.parent as? ViewGroup)?.removeView(it); root.addView(it) }
        dialog.setContentView(root)
        if (builder.hiddenStatusBar) dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun show(): StfalconImageViewer<T> = apply { dialog.show() }

    fun dismiss() = dialog.dismiss()

    fun currentPosition() = pager.currentItem

    fun updateImages(images: List<T>) {
        this.images = images
        adapter.notifyDataSetChanged()
    }

    class Builder<T>(val context: Context, val images: List<T>, val loader: ImageLoader<T>) {
        var overlay: View? = null
        var hiddenStatusBar = true
        var zooming = true
        var swipeToDismiss = true
        var startPosition = 0
        var changeListener: OnImageChangeListener? = null

        fun withOverlayView(view: View?) = apply { overlay = view }
        fun withHiddenStatusBar(value: Boolean) = apply { hiddenStatusBar = value }
        fun allowZooming(value: Boolean) = apply { zooming = value }
        fun allowSwipeToDismiss(value: Boolean) = apply { swipeToDismiss = value }
        fun withImageChangeListener(listener: OnImageChangeListener) = apply { changeListener = listener }
        fun withStartPosition(position: Int) = apply { startPosition = position }
        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).show()
    }
}
