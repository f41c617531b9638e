/*
 * Serializable build record: version code and name, timestamp, debug flag, description and URL.
 */
package dev.zero.application.network.models

import java.io.Serializable

data class UpgradeData(
        val versionCode: Int,
        val version: String,
        val timestamp: Long,
        val debug: Boolean,
        val description: String,
        val url: String
) : Serializable
