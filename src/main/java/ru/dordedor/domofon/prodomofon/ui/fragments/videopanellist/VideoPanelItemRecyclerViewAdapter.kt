/*
 * Displays a flat list of ContractVideoPanelData as two kinds of rows: address titles, which have
 * a null contractId, and camera panels. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all rely on that same null test, so the cast in onBindViewHolder holds only while they agree.
 * Panel rows load the latest camera photo with a bearer token and forward taps through
 * onItemClick.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.videopanellist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import dev.zero.application.Config
import dev.zero.application.network.models.ContractVideoPanelData

import ru.dordedor.domofon.prodomofon.R
import ru.dordedor.domofon.prodomofon.databinding.AddressTitleItemBinding
import ru.dordedor.domofon.prodomofon.databinding.VideoPanelFragmentItemBinding

/**
 * [RecyclerView.Adapter] that shows camera panels with address title rows between contracts.
 */
class VideoPanelItemRecyclerViewAdapter(private val values: List<ContractVideoPanelData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the owning fragment. While it is null, taps on panels are ignored.
     */
    var onItemClick: ((ContractVideoPanelData) -> Unit)? = null
    /**
     * The value field is the int that getItemViewType returns and onCreateViewHolder receives.
     */
    enum class ViewTypes(val value: Int) {
        PANEL(0),
        ADDRESS(1)
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ViewTypes.PANEL.value) {
            PanelViewHolder(
                VideoPanelFragmentItemBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )
        } else if (viewType == ViewTypes.ADDRESS.value) {
            AddressViewHolder(
                AddressTitleItemBinding.inflate(
                    inflater,
                    parent,
                    false
                )
            )
        } else {
            // Reached only if getItemViewType returns a value other than the two enum values.
            throw IllegalArgumentException("Invalid type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = values[position]
        // Same test as getItemViewType, so an address row always receives an AddressViewHolder
        // here.
        if (item.contractId == null) {
            (holder as AddressViewHolder).bindAddressTitle(item)
        } else {
            (holder as PanelViewHolder).bindPanel(item)
        }

    }

    override fun getItemCount(): Int = values.size

    override fun getItemViewType(position: Int): Int {
        return if (values[position].contractId == null) {
            ViewTypes.ADDRESS.value
        } else {
            ViewTypes.PANEL.value
        }
    }

    inner class PanelViewHolder(binding: VideoPanelFragmentItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val panelNameTextView: TextView = binding.panelNameTextView
        private val imageView: ImageView = binding.imageView
        fun bindPanel(item: ContractVideoPanelData) {
            panelNameTextView.text = item.panelName
            // Set again on every bind, so a recycled holder reports the item it currently shows,
            // not an earlier one.
            itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
            // The timestamp makes each bind request a distinct URL, for example
            // …contracts/cam-last-photo/{contractId}/{deviceId}/{panelField}?u=1700000000000. With
            // both caches disabled below, every bind fetches a fresh photo.
            val ts = System.currentTimeMillis()
            val lastPhoto = "${Config.getApiBaseUrl()}contracts/cam-last-photo/${item.contractId}/${item.deviceId}/${item.panelField}?u=$ts"
            // The token is read at bind time. The placeholder shows while loading, and the
            // no-photo icon replaces it if the request fails.
            Glide.with(itemView.context)
                .load(GlideUrl(lastPhoto, LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer ${Config.getToken()}")
                    .build()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.contract_item_bg_orig)
                .error(R.drawable.ic_round_no_photography_24)
                .into(imageView)
        }
        /**
         * Appends the shown panel name, which helps identify the holder in logs.
         */
        override fun toString(): String {
            return super.toString() + " '" + panelNameTextView.text + "'"
        }
    }

    /**
     * Title rows show only the address and do not respond to taps.
     */
    inner class AddressViewHolder(binding: AddressTitleItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val addressTextView: TextView = binding.addressText
        fun bindAddressTitle(item: ContractVideoPanelData) {
            addressTextView.text = item.address
        }
    }

}
