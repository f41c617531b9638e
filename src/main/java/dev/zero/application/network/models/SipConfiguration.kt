/*
 * Serializable bundle linking a contract and phone to a Configuration.
 */
package dev.zero.application.network.models

import java.io.Serializable

class SipConfiguration(

        val contractId: String,
        val phoneId: String,
        val configuration: Configuration
) : Serializable
