package com.zero.domofonlauncher.photoslider.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can use the no-arg constructor and keep Embedded() when
 * "_embedded" is absent. A JSON null still sets it to null. embedded is the only public field.
 */
data class YandexResource(
    @SerializedName("public_key")
    private val publicKey: String? = null,
    @SerializedName("public_url")
    private val publicUrl: String? = null,
    @SerializedName("_embedded")
    val embedded: Embedded? = Embedded(),
    @SerializedName("name")
    private val name: String? = null,
    @SerializedName("resource_id")
    private val resourceId: String? = null,
    @SerializedName("created")
    private val created: String? = null,
    @SerializedName("path")
    private val path: String? = null,
    @SerializedName("comment_ids")
    private val commentIds: CommentIds? = CommentIds(),
    @SerializedName("type")
    private val type: String? = null
)
