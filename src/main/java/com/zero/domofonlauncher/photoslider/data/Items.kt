/*
 * Maps one entry of the "items" array. Only name, path, sha256, type and sizes can be read outside
 * the class.
 */
package com.zero.domofonlauncher.photoslider.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing "sizes" key leaves an empty list rather than null.
 * An explicit JSON null still yields null.
 */
data class Items(
    @SerializedName("size")
    private val size: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("created")
    private val created: String? = null,
    @SerializedName("resource_id")
    private val resourceId: String? = null,
    @SerializedName("mime_type")
    private val mimeType: String? = null,
    @SerializedName("sizes")
    val sizes: ArrayList<Sizes> = arrayListOf(),
    @SerializedName("file")
    private val file: String? = null,
    @SerializedName("media_type")
    private val mediaType: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("sha256")
    val sha256: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("md5")
    private val md5: String? = null
)
