/*
 * Wraps a nullable Int as a Realm object for RealmList storage.
 */
package dev.zero.application.network.models

import io.realm.RealmObject

open class RealmInt(
        integer: Int? = null
) : RealmObject() {
    var value: Int? = integer
}
