/*
 * Realm and Serializable media record with a url, paths and a thumbnail, which keeps its loading
 * state as a string.
 */
package dev.zero.application.network.models

import io.realm.RealmObject

import java.io.Serializable

open class Media (
    var name: String? = "",
    var url: String? = "",
    var path: String? = "",
    var thumb: String? = "",
    var thumbPath: String? = "",
    var loadingStatusName: String? = LoadingStatus.NONE.name
) : RealmObject(), Serializable {
    var loadingStatus: LoadingStatus
        get() = LoadingStatus.valueOf(loadingStatusName!!)
        set(newLoadingStatus) {
            loadingStatusName = newLoadingStatus.name
        }
}
