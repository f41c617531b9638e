/*
 * Gson model whose SerializedName annotations map snake_case JSON keys onto Yandex Disk token,
 * panel and folder fields; every field defaults to null.
 */
package dev.zero.application.network.models

import com.google.gson.annotations.SerializedName

data class YandexDiskInfo(
        @SerializedName("ya_token")
        var yaToken: String? = null,
        @SerializedName("panel_id")
        var panelId: String? = null,
        @SerializedName("panel_name")
        var panelName: String? = null,
        @SerializedName("ya_folder")
        var yaFolder: Int? = null
)
