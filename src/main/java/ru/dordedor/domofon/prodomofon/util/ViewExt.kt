/*
 * Extension functions that fill ImageViews and TextViews. Images load through the app's shared
 * Glide instance from a media URL, from a thumbnail request carrying an auth header, or from a
 * bundled placeholder. Timestamps are formatted through Utils, either on one line or on two lines
 * of different sizes.
 */
package ru.dordedor.domofon.prodomofon.util

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import dev.zero.application.Config
import dev.zero.application.MyApp
import dev.zero.application.Utils
import dev.zero.application.network.models.Media

import ru.dordedor.domofon.prodomofon.R

/**
 * Uses path first, then thumbPath; a null media, or one with both empty, shows the person
 * placeholder instead.
 */
fun ImageView.setImage(media: Media?) {
    var url = ""
    if (!media?.path.isNullOrEmpty()) {
        url = media!!.path!!
    } else if (!media?.thumbPath.isNullOrEmpty()) {
        url = media!!.thumbPath!!
    } else {
        url = getURLForResource(R.mipmap.person)
    }
    MyApp.getInstance().glide().load(url).into(this)
}

fun ImageView.setImageThumb(media: Media?) {
    // Without a thumb the view is left untouched, so it keeps whatever image it showed before.
    if (media?.thumb == null) return
    // The token is read on each call and sent as a "Bearer" Authorization header.
    val url: GlideUrl = GlideUrl(
        media.thumb!!,
        LazyHeaders.Builder().addHeader("Authorization", "Bearer " + Config.getToken()).build())
    MyApp.getInstance().glide().load(url).into(this)
}

private fun getURLForResource(resourceId: Int): String {
    return Uri.parse("android.resource://" + R::class.java.getPackage()!!.name + "/" + resourceId)
        .toString()
}

fun TextView.setDate(timestamp: Long) {
    text = Utils.formatDate(timestamp, "dd.MM.yy HH:mm:ss")
}

/**
 * The first line uses Utils.formatDate's default pattern at 16dp, and the second shows only the
 * time at 12dp.
 */
fun TextView.setSpanDate(timestamp: Long) {
    val smallDateStr: String = Utils.formatDate(timestamp)
    val dateStr: String = Utils.formatDate(timestamp, "HH:mm:ss")
    val smallDate = SpannableString(smallDateStr)
    smallDate.setSpan(AbsoluteSizeSpan(Utils.dpToPx(16)), 0, smallDateStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    val date = SpannableString(dateStr)
    date.setSpan(AbsoluteSizeSpan(Utils.dpToPx(12)), 0, dateStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    // TextUtils.concat keeps the spans of both parts in the combined text.
    text = TextUtils.concat(smallDate, "\n", date)
}
