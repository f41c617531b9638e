/*
 * Feeds a pager with a shuffled list of image items, loading each page's picture through Glide at
 * screen size and running a slow, endless zoom on it. Data comes in through addData or updateData
 * (replace the whole list with a diff), addDataPart (append), or removeItem (drop one item and
 * reshuffle the rest). All of them change imagesList, which every bind, preload and retry reads.
 * Binding a page loads its image, and a successful load preloads the next item; a failed load
 * retries after a delay. The host hears about events through the nullable callbacks: the last page
 * reached, the list emptied, long and double clicks, and a jump to a position.
 */
package com.zero.domofonlauncher.photoslider

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.pedromassango.doubleclick.DoubleClick
import com.pedromassango.doubleclick.DoubleClickListener
import com.zero.domofonlauncher.databinding.ItemImageViewPagerBinding
import com.zero.domofonlauncher.photoslider.data.Items
import com.zero.domofonlauncher.photoslider.data.getImageUrl
import com.zero.domofonlauncher.ui.ImageSliderActivity
import com.zero.domofonlauncher.utils.isValidContextForGlide
import dev.zero.application.Utils

class ViewPagerAdapter : RecyclerView.Adapter<ViewPagerAdapter.ViewPagerViewHolder>() {
    var imagesList = mutableListOf<Items>()
    /**
     * These are the system display sizes in pixels, read once per adapter. Both loadImage and
     * preloadImage pass them to override, so requests for the same URL get the same target size.
     */
    private val deviceWidth = Resources.getSystem().displayMetrics.widthPixels
    private val deviceHeight = Resources.getSystem().displayMetrics.heightPixels
    var changeViewPagerCurrentItem: ((index: Int) -> Unit)? = null
    var onListEnded: (() -> Unit)? = null
    var onListEmpty: (() -> Unit)? = null
    var onItemLongClick: ((item: Items) -> Unit)? = null
    var onItemDoubleClick: (() -> Unit)? = null

    fun addData(data: List<Items>) {
        Utils.p("ImageSliderActivity_TAG", "addData # size: ${imagesList.size}")
        // The incoming list is shuffled before diffing, so the same data added twice comes back in
        // a new order.
        val shuffledData = data.shuffled()
        // The diff is computed while imagesList still holds the old items, and the updates are
        // dispatched only after the list is replaced. This way the view is told the difference
        // between the old and new contents.
        val diffResult = DiffUtil.calculateDiff(ImagesDiffCallback(imagesList, shuffledData))
        imagesList.clear()
        imagesList.addAll(shuffledData)
        diffResult.dispatchUpdatesTo(this)
    }

    fun addDataPart(data: List<Items>) {
        Utils.p("ImageSliderActivity_TAG", "addDataPart # size: ${imagesList.size}")
        // Example: with 10 items and 5 appended, the insert covers positions 10 to 14 and the
        // pager is asked to jump to 10, the first new page. Only the new batch is shuffled;
        // existing pages keep their order.
        val oldPosition = imagesList.size
        val newList = imagesList + data.shuffled()
        imagesList.clear()
        imagesList.addAll(newList)
        notifyItemRangeInserted(oldPosition, imagesList.size - oldPosition)
        this.changeViewPagerCurrentItem?.invoke(oldPosition)
    }

    /**
     * Same steps as addData: shuffle, diff against the current list, replace, dispatch.
     */
    fun updateData(data: List<Items>) {
        Utils.p("ImageSliderActivity_TAG", "updateData # size old: ${imagesList.size} # new: ${data.size}")
        val shuffledData = data.shuffled()
        val diffResult = DiffUtil.calculateDiff(ImagesDiffCallback(imagesList, shuffledData))
        imagesList.clear()
        imagesList.addAll(shuffledData)
        Utils.p("ImageSliderActivity_TAG", "updateData # end size: ${imagesList.size}")
        diffResult.dispatchUpdatesTo(this)
    }

    private fun addNewData2(list: List<Items>) {
        Utils.p("ImageSliderActivity_TAG", "addData # size: ${imagesList.size}")
        // imagesList is emptied before it is handed to the diff callback, so callers must pass a
        // separate list; removeItem passes a copy.
        imagesList.clear()
        val sh = list.shuffled()
        val diffResult = DiffUtil.calculateDiff(ImagesDiffCallback(imagesList, sh))
        imagesList.addAll(sh)
        diffResult.dispatchUpdatesTo(this)
    }

    fun removeItem(item: Items) {
        Utils.p("ImageSliderActivity_TAG", "try to remove item: ${item.name}")

        val oldList = imagesList.size
        // Items are matched by sha256, and only the first match is removed. An item not in the
        // list leaves both the list and the view untouched.
        val index = imagesList.indexOfFirst { it.sha256 == item.sha256 }
        if (index == -1) return
        imagesList.removeAt(index)
        // Every old row, from 0 to the old size, is reported removed, not only the one at index.
        // The remaining items are then reinserted through addNewData2.
        notifyItemRangeRemoved(0, oldList)

        Utils.p("ImageSliderActivity_TAG", "removed item: ${item.name} index: $index")
        Utils.p("ImageSliderActivity_TAG", "list size: ${imagesList.size}")

        if (imagesList.isEmpty()) {
            onListEmpty?.invoke()
        } else {
            // The copy matters: addNewData2 clears imagesList first, so passing imagesList itself
            // would leave nothing to reinsert. The remaining items come back reshuffled.
            imagesList.toMutableList().also { addNewData2(it) }
        }
    }

    inner class ViewPagerViewHolder(val binding: ItemImageViewPagerBinding) : RecyclerView.ViewHolder(binding.root) {

        fun setData(image: Items) {
            val rootView = binding.root
            // The blur view is set up on the page's root. The image is loaded with the holder's
            // absolute position, which loadImage uses to choose the item to preload.
            binding.blurView.setupWith(rootView)
            binding.blurView.setBlurRadius(5f)
            loadImage(image, absoluteAdapterPosition, binding.imageView, binding.backgroundImageView)

        }
    }

    fun animateImageView(imageView: AppCompatImageView) {
        imageView.clearAnimation()
        // The page's earlier zoom, kept in the view's tag, stops before the new one starts.
        (imageView.tag as? ObjectAnimator)?.cancel()
        // Only scaleX is animated; the update listener copies each value to scaleY so the zoom
        // stays uniform. One pass from 1.0 to 2.0 takes 13 seconds, and REVERSE brings it back, so
        // a full cycle lasts 26 seconds.
        val animator = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 2.0f) // Зум in и out: от 1.0 до 2.0
        animator.duration = 13000 // Длительность анимации
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.repeatCount = ObjectAnimator.INFINITE // Бесконечное повторение анимации
        animator.addUpdateListener { animation ->
            val scaleValue = animation.animatedValue as Float
            imageView.scaleY = scaleValue
        }
        // Storing the animator in the tag is what lets the next call on this view find and cancel
        // it.
        imageView.tag = animator
        animator.start()
    }

    private fun loadImage(
        items: Items,
        position: Int,
        imageView: AppCompatImageView,
        backgroundImageView: AppCompatImageView,
    ) {
        // Returns without touching the views when the context can't be used for Glide.
        if (!isValidContextForGlide(imageView.context)) return
        // Both views are blanked first, so a recycled page does not show its previous image while
        // the new one loads.
        imageView.setImageResource(android.R.color.transparent)
        backgroundImageView.setImageResource(android.R.color.transparent)
        // DiskCacheStrategy.RESOURCE keeps the resized bitmap on disk rather than the source data;
        // quality 70 applies when that bitmap is encoded.
        val requestOptions = RequestOptions()
            .override(deviceWidth, deviceHeight)
            .encodeQuality(70)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        Utils.p("ImageSliderActivity_TAG", "Image URL: ${items.sizes.getImageUrl()}")

        // thumbnail(0.5f) requests a half-size version alongside the full image, so the page can
        // show a first bitmap sooner.
        Glide
            .with(imageView.context)
            .asBitmap()
            .load(items.sizes.getImageUrl()) // Загрузка изображения по ссылке
            .thumbnail(0.5f)
            .apply(requestOptions)
            .transition(BitmapTransitionOptions.withCrossFade())
            // A view target replaces the request still pending on this view, so a recycled page
            // shows only its latest image.
            .into(object : CustomViewTarget<AppCompatImageView, Bitmap>(imageView) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Utils.p("ImageSliderActivity_TAG", "loadImage onResourceReady() position: $position")
                    backgroundImageView.setImageBitmap(resource) // Установка размытого фона
                    // When the crossfade can't be applied to the view, the bitmap is set directly.
                    if (transition?.transition(resource, BitmapImageViewTarget(imageView)) == false) {
                        imageView.setImageBitmap(resource)
                    }

                    // This runs on every ready result. animateImageView cancels the animator
                    // already stored on the view, so only one zoom runs at a time.
                    animateImageView(imageView)

                    // Example: with 8 items, pages 0 to 6 each preload the item after them and
                    // page 7 preloads nothing. The position is the one captured when the load
                    // started, checked against the current count.
                    if (position < getItemCount() - 1) {
                        preloadImage(imagesList[position + 1], position, imageView.context)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Utils.p("ImageSliderActivity_TAG", "loadImage onLoadFailed() position: $position")
                    // The retry is posted to the view's queue, five seconds on. It loads a random
                    // item into the same page, so with a single item it retries that same URL; an
                    // emptied list leaves the page as it is.
                    imageView.postDelayed({
                        imagesList.randomOrNull()?.let { loadImage(it, position, imageView, backgroundImageView) } // Повторная попытка
                    }, 5_000)
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    Utils.p("ImageSliderActivity_TAG", "loadImage onLoadCleared() position: $position")
                    // Glide calls this when the request on this view is cleared. The placeholder
                    // may be null, which empties the view.
                    imageView.setImageDrawable(placeholder) // Очистка изображения
                }
            })
    }

    private fun preloadImage(
        items: Items,
        position: Int,
        context: Context,
    ) {

        // These options match loadImage's (size, quality, fit and disk strategy), so the resource
        // cached here is keyed like the one the page will later request.
        val requestOptions = RequestOptions()
            .override(deviceWidth, deviceHeight)
            .encodeQuality(70)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .fitCenter()

        // preload() fills Glide's caches without a view. The position logged is the page that
        // started the preload; the preloaded item sits at position + 1.
        Glide
            .with(context)
            .asBitmap()
            .load(items.sizes.getImageUrl())
            .thumbnail(0.5f)
            .apply(requestOptions)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    Utils.p("ImageSliderActivity_TAG", "image preload failed # position: $position")
                    // Returning false from either callback lets Glide go on with its normal
                    // handling; the listener only logs.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    Utils.p("ImageSliderActivity_TAG", "image preload ready # position: $position")
                    return false
                }

            })
            .preload()

    }

    override fun getItemCount(): Int {
        // Both branches give imagesList.size; an empty list gives 0.
        return if (imagesList.isEmpty()) 0 else imagesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerViewHolder {
        val itemBinding = ItemImageViewPagerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewPagerViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: ViewPagerViewHolder, position: Int) {
        Utils.p("ImageSliderActivity_TAG", "onBindViewHolder # position: $position")
        Utils.p("ImageSliderActivity_TAG", "position: $position # itemCount: ${getItemCount()}")
        // The listeners below are set again on every bind, replacing those left by the item this
        // holder showed before.
        holder.setData(imagesList[position])

        holder.binding.imageView.setOnLongClickListener {
            // The item is read from imagesList at click time by the holder's current position.
            imagesList.getOrNull(holder.bindingAdapterPosition)?.let { onItemLongClick?.invoke(it) }
            true
        }

        // DoubleClick tells single taps from double taps. Only a double tap reaches
        // onItemDoubleClick; a single tap is only logged.
        holder.binding.imageView.setOnClickListener(
            DoubleClick(object : DoubleClickListener {
                override fun onSingleClick(v: View) {
                    Utils.p("ImageSliderActivity_TAG", "single click")
                }

                override fun onDoubleClick(v: View) {
                    Utils.p("ImageSliderActivity_TAG", "double click")
                    onItemDoubleClick?.invoke()
                }
            }))

        // Each bind of the last position schedules its own delayed call, so binding that page
        // again calls onListEnded again. The wait is ImageSliderActivity.handlerDelay.
        if (position == itemCount - 1) {
            Utils.p("ImageSliderActivity_TAG", "position == itemCount - 1: ${position == itemCount - 1}")
           holder.binding.imageView.postDelayed({
               Utils.p("ImageSliderActivity_TAG", "onListEnded postDelayed was CALL")
               onListEnded?.invoke()
           }, ImageSliderActivity.handlerDelay)
        }

    }

    companion object
}
