/*
 * Realm entity linking a device id and a panel to a name.
 */
package dev.zero.application.network.models

import io.realm.RealmObject

open class ContractPanelName(
    var deviceId: String? = null,
    var panel: String? = null,
    var name: String? = null
) : RealmObject()
