/*
 * Compares two lists of Items for DiffUtil: items match by sha256, and a matched pair counts as
 * unchanged only when the url of each item's first Sizes entry agrees. Each result is logged under
 * TAG.
 */
package com.zero.domofonlauncher.photoslider

import androidx.recyclerview.widget.DiffUtil

import com.zero.domofonlauncher.photoslider.data.Items
import com.zero.domofonlauncher.photoslider.data.Sizes

import dev.zero.application.Utils

class ImagesDiffCallback(
    private val oldImagesList: List<Items>,
    private val newImagesList: List<Items>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldImagesList.size

    override fun getNewListSize(): Int = newImagesList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val r = oldImagesList[oldItemPosition].sha256 == newImagesList[newItemPosition].sha256
        Utils.p(TAG, "areItemsTheSame: $r")
        return r
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so an item with the
        // same sha256 but a new first url is rebound. An empty sizes list makes the index throw.
        val r = (oldImagesList[oldItemPosition].sizes[0] as Sizes).url == (newImagesList[newItemPosition].sizes[0] as Sizes).url
        Utils.p(TAG, "areContentsTheSame: $r")
        return r
    }

    /**
     * The base class returns null here, so changed items are rebound without a partial payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }

    companion object {
        private const val TAG = "ImagesDiffCallback"
    }
}
