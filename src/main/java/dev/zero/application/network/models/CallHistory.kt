/*
 * A Realm-persisted record of one call, keyed by call_id, with Gson field names, photo and video
 * media, and a list of face media. The faces' loading status is stored as an enum name string,
 * which Realm can hold, and exposed through a typed property.
 */
package dev.zero.application.network.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import org.apache.commons.lang3.builder.ToStringBuilder

open class CallHistory(
    @PrimaryKey
    @SerializedName("call_id")
    var callID: Long = 0,
    var contract: Long = 0,
    var sip: String? = "",
    var panel: String? = "",
    var address: String? = "",
    var device: String? = "",
    var photo: Media? = null,
    var video: Media? = null,
    @Transient
    var faces: RealmList<Media>? = null,
    var accepted: String? = "",
    var removed: Boolean = false,
    @SerializedName("created")
    var created: Long = 0,
    var facesLoadingStatusName: String? = LoadingStatus.NONE.name
) : RealmObject(), Serializable {

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

    /**
     * True when any face has a null or empty path. A null or empty faces list gives false.
     */
    fun isFacesNotLoaded(): Boolean =
        faces?.map { it.path }
            ?.any { it.isNullOrEmpty() }
            ?: false

    var facesLoadingStatus: LoadingStatus
        get() = LoadingStatus.valueOf(facesLoadingStatusName!!)
        set(newFacesLoadingStatus) {
            facesLoadingStatusName = newFacesLoadingStatus.name
        }
}
