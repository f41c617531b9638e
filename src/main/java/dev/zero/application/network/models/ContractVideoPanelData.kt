/*
 * Plain Serializable object, not a Realm entity, that bundles device, panel, contract and address
 * details with the number and videoStartTime values.
 */
package dev.zero.application.network.models

import java.io.Serializable

open class ContractVideoPanelData(
    var deviceId: String? = null,
    var sip: String? = null,
    var panelField: String? = null,
    var panelName: String? = null,
    var contractId: String? = null,
    var address: String? = null,
    var number: Long? = null,
    var videoStartTime: Long? = null
) : Serializable
