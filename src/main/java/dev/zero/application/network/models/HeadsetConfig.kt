/*
 * Gson wrapper that reads the JSON "headset" key into configuration.
 */
package dev.zero.application.network.models

import com.google.gson.annotations.SerializedName

class HeadsetConfig(
    @SerializedName("headset")
    val configuration: Configuration
)
