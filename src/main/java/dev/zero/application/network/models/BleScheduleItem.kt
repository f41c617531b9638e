/*
 * A Realm-persisted BLE schedule entry with an id, an enabled flag, start and end values, and days
 * of the week held as RealmInt wrappers. It can be turned into a plain ScheduleItem and printed as
 * a single line.
 */
package dev.zero.application.network.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BleScheduleItem(
    @PrimaryKey
    @SerializedName("_id")
    var _id : Long? = 0,
    var enabled : Boolean? = false,
    var start : Int? = 0,
    var end : Int? = 0,
    var dow : RealmList<RealmInt>? = null
)  : RealmObject(){
    /**
     * This is a member extension, so it can only be called inside a BleScheduleItem scope. Every
     * !! throws if its field is null, and that includes a null dow.
     */
    fun BleScheduleItem.toScheduleItem() : ScheduleItem {
        return ScheduleItem(_id!!, enabled!!, start!!, end!!, dow?.toList()!!)
    }

    private fun RealmList<RealmInt>.toList(): MutableList<Int> {
        var list = mutableListOf<Int>()
        for (i in iterator()){
            // Throws if an element or its value is null.
            list.add(i!!.value!!)
        }
        return list
    }

    override fun toString(): String {
        var dows =""
        dow?.iterator()?.forEach {
            dows+=" " +it.value
        }
        // For example: "_id:1 # enabled:true # start:0 # end:60 # dow: 1 2".
        return "_id:$_id # enabled:$enabled # start:$start # end:$end # dow:$dows"
    }
}
