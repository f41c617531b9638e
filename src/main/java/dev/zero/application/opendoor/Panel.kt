/*
 * Optional-field value holder describing one door panel and its location.
 */
package dev.zero.application.opendoor

data class Panel(
            val contractId: Long? = null,
            val panelId: Int? = null,
            val panelName: String? = null,
            val device: String? = null,
    val address: String? = null
)
