/*
 * Gson-mapped range with nullable Long start and end, plus st and et strings, each under a
 * matching key.
 */
package dev.zero.application.network.models

import com.google.gson.annotations.SerializedName

data class DateRange(
    @SerializedName("start") var start: Long? = null,
    @SerializedName("end") var end: Long? = null,
    @SerializedName("st") var st: String? = null,
    @SerializedName("et") var et: String? = null
)
