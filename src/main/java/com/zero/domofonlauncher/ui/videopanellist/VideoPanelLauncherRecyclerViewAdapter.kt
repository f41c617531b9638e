/*
 * Binds each ContractVideoPanelData to a card that shows the panel's name and the latest camera
 * photo, fetched through Glide with a bearer token header. The list is fixed at construction, and
 * its size is the item count. Taps are forwarded to the callback stored by setOnItemClick. That
 * callback is read at tap time, so setting it after items are bound still takes effect.
 */
package com.zero.domofonlauncher.ui.videopanellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.zero.domofonlauncher.R
import com.zero.domofonlauncher.databinding.VideoPanelFragmentItemBinding
import dev.zero.application.Config
import dev.zero.application.network.models.ContractVideoPanelData

class VideoPanelLauncherRecyclerViewAdapter(
    private val values: List<ContractVideoPanelData>
) : RecyclerView.Adapter<VideoPanelLauncherRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(binding: VideoPanelFragmentItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val imageView: ImageView = binding.imageView
        val panelNameTextView: TextView = binding.panelNameTextView

        override fun toString(): String {
            return super.toString() + " '" + panelNameTextView.text + "'"
        }
    }

    /**
     * Null until setOnItemClick is called; a tap with no callback does nothing.
     */
    private var onItemClick: ((ContractVideoPanelData) -> Unit)? = null

    fun setOnItemClick(onItemClick: ((ContractVideoPanelData) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            VideoPanelFragmentItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // panelName must be non-null or this throws. An empty name falls back to panelField, so
        // panelName "" with panelField "2" shows "2".
        holder.panelNameTextView.text = item.panelName!!.let { if (it.isEmpty()) item.panelField else item.panelName }

        // The listener is replaced on every bind, so a recycled holder always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }

        // The base URL is joined to the path with no separator added, so it has to end with one.
        val url = "${Config.getApiBaseUrl()}contracts/cam-last-photo/${item.contractId}/${item.deviceId}/${item.panelField}"

        // The token is read at bind time, so a rebind picks up a changed Config.getToken().
        val glideUrl = GlideUrl(
            url,
            LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer ${Config.getToken()}")
                .build()
        )

        // Both caches are off, so every bind downloads the photo again. The camera icon shows
        // while loading and the no-photography icon on failure.
        Glide.with(holder.itemView.context)
            .load(glideUrl)
            .diskCacheStrategy(DiskCacheStrategy.NONE) // Отключить кеширование
            .skipMemoryCache(true) // Отключить кеширование в памяти
            .placeholder(R.drawable.ic_round_photo_camera_24) // Placeholder (опционально)
            .error(R.drawable.ic_round_no_photography_24) // Ошибка (опционально)
            .into(holder.imageView)
    }

    override fun getItemCount(): Int = values.size

}
