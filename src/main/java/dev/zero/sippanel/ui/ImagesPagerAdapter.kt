/*
 * Pages through a list of image URLs, one ImageFragment per URL, each loaded with a bearer token
 * header. updateImages replaces the whole list and notifies the pager. getItemPosition returns
 * POSITION_NONE, so the pager drops and rebuilds every page instead of keeping fragments from the
 * old list. Each fragment reads its URL from its arguments, which survive when the state adapter
 * recreates it.
 */
package dev.zero.sippanel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import dev.zero.application.Config
import dev.zero.sippanel.R

/**
 * The call's photos (the panel's shot and the faces found on it), one page each, loaded with the
 * user's token as the banner is.
 */
class ImagesPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val images = mutableListOf<String>()

    fun updateImages(imagesList: List<String>) {
        images.clear()
        images.addAll(imagesList)
        notifyDataSetChanged()
    }

    override fun getCount() = images.size

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getItem(position: Int): Fragment = ImageFragment().apply {
        arguments = Bundle().apply { putString(IMAGE_URL, images[position]) }
    }

    class ImageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.vip_skin_item, container, false)
            // The token is read each time the view is created, so a recreated page sends the
            // current token; the placeholder image shows while loading and on failure.
            val url = GlideUrl(requireArguments().getString(IMAGE_URL), LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + Config.getToken()).build())
            Glide.with(this).load(url).placeholder(R.drawable.ic_user_no_image).error(R.drawable.ic_user_no_image)
                .into(view.findViewById<ImageView>(R.id.imageView))
            return view
        }
    }

    companion object {
        private const val IMAGE_URL = "IMAGE_URL"
    }
}
