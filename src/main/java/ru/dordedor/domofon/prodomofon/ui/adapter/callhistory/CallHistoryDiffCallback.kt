/*
 * Compares two snapshots of call history for RecyclerView's DiffUtil. Rows are matched by callID.
 * A matched row counts as unchanged only when all of these agree: photo path and loading status,
 * thumbnail path, face loading status, and video path and loading status. For changed rows,
 * getChangePayload returns a set of string keys naming which media parts differ, so a binder can
 * refresh only those parts.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter.callhistory

import androidx.recyclerview.widget.DiffUtil
import dev.zero.application.network.models.CallHistory

/**
 * The constructor takes the new list first and the old list second, so callers must pass them in
 * that order.
 */
class CallHistoryDiffCallback(
    private val newList: List<CallHistory>,
    private val oldList: List<CallHistory>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].callID == newList[newItemPosition].callID
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = newList[newItemPosition]
        val oldItem = oldList[oldItemPosition]
        val photos =
            newItem.photo?.path == oldItem.photo?.path && newItem.photo?.loadingStatus?.name == oldItem.photo?.loadingStatus?.name
        val photosTowerService = newItem.facesLoadingStatus == oldItem.facesLoadingStatus
        val videos =
            newItem.video?.path == oldItem.video?.path && newItem.video?.loadingStatus?.name == oldItem.video?.loadingStatus?.name
        val thumbnail =
            newItem.photo?.thumbPath == oldItem.photo?.thumbPath
        return photos && photosTowerService && videos && thumbnail
    }

    /**
     * Returns a set rather than one key. A photo path change and a thumbnail path change both add
     * PHOTO, so the set holds it only once.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        val newItem = newList[newItemPosition]
        val oldItem = oldList[oldItemPosition]

        val payloadsSet = mutableSetOf<String>()
        val isPhotosChanged = newItem.photo?.path != oldItem.photo?.path
        val isFacesChanged = newItem.facesLoadingStatus != oldItem.facesLoadingStatus
        val isVideoChanged = newItem.video?.path != oldItem.video?.path
        val isThumbnailChanged = newItem.photo?.thumbPath != oldItem.photo?.thumbPath
        if (isPhotosChanged) payloadsSet.add(PHOTO)
        if (isVideoChanged) payloadsSet.add(VIDEO)
        if (isFacesChanged) payloadsSet.add(FACES)
        if (isThumbnailChanged) payloadsSet.add(PHOTO)
        return payloadsSet
    }

    companion object {

        const val PHOTO = "PHOTO"
        const val VIDEO = "VIDEO"
        const val FACES = "FACES"

    }

}
