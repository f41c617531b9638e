/*
 * Holds the "comment_ids" object of the resource JSON, and both of its fields stay private.
 */
package com.zero.domofonlauncher.photoslider.data

import com.google.gson.annotations.SerializedName

data class CommentIds(
    @SerializedName("private_resource")
    private val privateResource: String? = null,
    @SerializedName("public_resource")
    private val publicResource: String? = null
)
