/*
 * Maps one entry of "sizes". Only url can be read, and name stays private.
 */
package com.zero.domofonlauncher.photoslider.data

import com.google.gson.annotations.SerializedName

data class Sizes(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("name")
    private val name: String? = null
)
