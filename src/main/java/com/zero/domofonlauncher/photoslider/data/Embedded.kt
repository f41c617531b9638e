/*
 * Maps the "_embedded" block, a list of items plus the paging numbers offset and total. Sort,
 * limit and path are parsed but kept private.
 */
package com.zero.domofonlauncher.photoslider.data

import com.google.gson.annotations.SerializedName

data class Embedded(
    @SerializedName("sort")
    private val sort: String? = null,
    @SerializedName("items")
    val items: ArrayList<Items> = arrayListOf(),
    @SerializedName("limit")
    private val limit: Int? = null,
    @SerializedName("offset")
    val offset: Int? = null,
    @SerializedName("path")
    private val path: String? = null,
    @SerializedName("total")
    val total: Int? = null
)
