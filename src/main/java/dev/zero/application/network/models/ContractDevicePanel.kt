/*
 * Realm entity for one panel of a device, holding its number, field, camera flag and type.
 */
package dev.zero.application.network.models

import io.realm.RealmObject

open class ContractDevicePanel(
    var number: Int? = null,
    var field: String? = null,
    var camera: Boolean? = null,
    var type: ContractDevicePanelType? = null
) : RealmObject()
