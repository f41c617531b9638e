/*
 * Realm entity holding a panel type's title, icon, activeColor and unactiveColor strings.
 */
package dev.zero.application.network.models

import io.realm.RealmObject

open class ContractDevicePanelType(
    var title: String? = null,
    var icon: String? = null,
    var activeColor: String? = null,
    var unactiveColor: String? = null
) : RealmObject()
