/*
 * Pairs a contract ID with its list of recipient strings.
 */
package dev.zero.application.network.models

class SipSettings(

        val contractId: String,
        val recipients: List<String>
)
