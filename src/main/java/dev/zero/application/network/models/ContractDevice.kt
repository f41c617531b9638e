/*
 * Realm entity for a device, holding its id, its sip value and a nested list of panels.
 */
package dev.zero.application.network.models

import io.realm.RealmList
import io.realm.RealmObject

open class ContractDevice(
    var deviceId: String? = null,
    var sip: String? = null,
    var panels: RealmList<ContractDevicePanel>? = null
) : RealmObject()
