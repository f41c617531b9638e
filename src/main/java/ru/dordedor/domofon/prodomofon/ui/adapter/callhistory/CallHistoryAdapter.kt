/*
 * Shows call history entries as cards in a RecyclerView and forwards taps on each card's parts to
 * callbacks the screen assigns. setData diffs the new list against the current dataSource, stores
 * clone() results of the new items and dispatches the changes to the adapter. Diff payloads arrive
 * in onBindViewHolder as a set of string keys, so that only the faces, video or audio controls are
 * refreshed instead of the whole row. Each ViewHolder looks up its item in dataSource at the
 * moment of the click rather than keeping a reference to it.
 */
package ru.dordedor.domofon.prodomofon.ui.adapter.callhistory

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import dev.zero.application.network.models.CallHistory
import dev.zero.application.network.models.LoadingStatus
import dev.zero.application.network.models.Media
import dev.zero.application.network.models.clone

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.ui.adapter.BaseAdapter
import ru.dordedor.domofon.prodomofon.ui.adapter.BaseViewHolder
import ru.dordedor.domofon.prodomofon.util.setImageThumb
import ru.dordedor.domofon.prodomofon.util.setSpanDate

class CallHistoryAdapter : BaseAdapter<CallHistory, CallHistoryAdapter.ViewHolder>() {
    @LayoutRes
    override fun getItemViewId(): Int = R.layout.item_call

    override fun instantiateViewHolder(view: View): ViewHolder = ViewHolder(view)

    /**
     * Callbacks stay null until assigned, and a null callback makes the tap do nothing. Only the
     * photo callback also receives the adapter position.
     */
    var onPhotoClick: ((Int, CallHistory) -> Unit)? = null
    var onFacesClick: ((CallHistory) -> Unit)? = null
    var onVideoClick: ((CallHistory) -> Unit)? = null
    var onAudioClick: ((CallHistory) -> Unit)? = null

    /**
     * The diff has to be computed before dataSource is cleared, because the callback is given
     * dataSource itself as oldList. Clearing it first would make the diff compare against an empty
     * list. The adapter keeps the results of clone() rather than the caller's instances.
     */
    fun setData(list: List<CallHistory>) {
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
            CallHistoryDiffCallback(
                newList = list,
                oldList = dataSource
            )
        )
        dataSource.clear()
        dataSource.addAll(list.map { it.clone() })
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind through the base adapter.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read, and it must be a Set or null. Any other type makes
            // the cast throw.
            val o: Set<*>? = payloads.firstOrNull() as Set<*>?
            o?.forEach {
                // A "PHOTO" key does nothing. An unknown key hands the whole bind, with the same
                // payloads, back to the base implementation.
                when (it) {
                    "PHOTO" -> {
                    }
                    "FACES" -> {
                        holder.updateFacesItem(dataSource[position])
                    }
                    "VIDEO" -> {
                        holder.updateVideoItem(dataSource[position].video)
                    }
                    "AUDIO" -> {
                        // This shows the audio button again after the progress spinner, reversing
                        // the state that onBind sets.
                        holder.ibAudio?.isInvisible = false
                        holder.pbAudio?.isInvisible = true
                    }
                    else -> {
                        super.onBindViewHolder(holder, position, payloads)
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<CallHistory>(itemView) {
        val cvRoot: CardView? by lazy { itemView.findViewById(R.id.cv_root) }
        val tvAddress: TextView? by lazy { itemView.findViewById(R.id.tv_address) }
        val ivPhoto: ImageView? by lazy { itemView.findViewById(R.id.iv_photo) }
        val tvDate: TextView? by lazy { itemView.findViewById(R.id.tv_date) }
        val ibFaces: ImageButton? by lazy { itemView.findViewById(R.id.ib_faces) }
        val pbFaces: ProgressBar? by lazy { itemView.findViewById(R.id.pb_faces) }

        val ibVideo: ImageButton? by lazy { itemView.findViewById(R.id.ib_video) }
        val pbVideo: ProgressBar? by lazy { itemView.findViewById(R.id.pb_video) }

        val ibAudio: ImageButton? by lazy { itemView.findViewById(R.id.ib_sound) }
        val pbAudio: ProgressBar? by lazy { itemView.findViewById(R.id.pb_sound) }

        init {
            cvRoot?.setOnClickListener {
                // absoluteAdapterPosition is NO_POSITION (-1) while the holder is detached or its
                // position is not yet known. Indexing dataSource with it would throw, so the tap
                // is dropped.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // onItemClick comes from BaseAdapter and receives both the position and the item.
                this@CallHistoryAdapter.onItemClick?.invoke(
                    absoluteAdapterPosition,
                    dataSource[absoluteAdapterPosition]
                )
            }
            ivPhoto?.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@CallHistoryAdapter.onPhotoClick?.invoke(
                    absoluteAdapterPosition,
                    dataSource[absoluteAdapterPosition]
                )
            }
            ibFaces?.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@CallHistoryAdapter.onFacesClick?.invoke(dataSource[absoluteAdapterPosition])
            }
            ibVideo?.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@CallHistoryAdapter.onVideoClick?.invoke(dataSource[absoluteAdapterPosition])
            }
            ibAudio?.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@CallHistoryAdapter.onAudioClick?.invoke(dataSource[absoluteAdapterPosition])
            }


        }

        /**
         * On a full bind, both the faces controls and the audio controls end up hidden. Only a
         * payload update shows the audio button.
         */
        override fun onBind(item: CallHistory) {
            tvAddress?.text = item.address
            tvDate?.setSpanDate(item.created)
            ivPhoto?.setImageThumb(item.photo)
            updateFacesItem(item)
            updateVideoItem(item.video)

            ibAudio?.isInvisible = true
            pbAudio?.isInvisible = true
        }

        /**
         * There are three states. A null media value hides both views. LOADING shows only the
         * spinner. Any other status shows only the button. isInvisible keeps the view's layout
         * space, so the row does not shift between states.
         */
        fun updateVideoItem(media: Media?) {
            if (media != null) {
                if (media.loadingStatus == LoadingStatus.LOADING) {
                    ibVideo?.isInvisible = true
                    pbVideo?.isVisible = true
                } else {
                    pbVideo?.isInvisible = true
                    ibVideo?.isVisible = true
                }
            } else {
                pbVideo?.isInvisible = true
                ibVideo?.isInvisible = true
            }
        }

        /**
         * The item is not read here. Both faces views are always hidden.
         */
        fun updateFacesItem(item: CallHistory) {
            ibFaces?.isInvisible = true
            pbFaces?.isInvisible = true
        }


    }

    companion object {
        /**
         * A single animator is shared by every adapter. It starts when the class is initialized
         * and then runs from 0 to 1 and back every 400 ms, without end.
         */
        private val valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 400
            start()
        }
    }
}
