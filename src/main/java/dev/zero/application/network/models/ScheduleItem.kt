/*
 * Holds one schedule entry with an id, enabled flag, start and end values, and days of week.
 * Equality and hashing ignore the order of the days.
 */
package dev.zero.application.network.models

import io.realm.RealmList

class ScheduleItem(
    var id: Long,
    var enabled: Boolean,
    var start: Int,
    var end: Int,
    var dow: MutableList<Int>
) {
    /**
     * Sets id to 0; the !! checks make any null argument throw.
     */
    constructor(enabled: Boolean?, start: Int?, end: Int?, dow: MutableList<Int>?) : this(0L, enabled!!, start!!, end!!, dow!!)

    /**
     * Comes from hashCode, so days listed in a different order give the same ID.
     */
    fun getGeneratedID() = hashCode()

    /**
     * Copies the fields into a BleScheduleItem, wrapping each day in a RealmInt.
     */
    fun ScheduleItem.toBleScheduleItem() = BleScheduleItem(id, enabled, start, end, dow.toRealmList())

    private fun MutableList<Int>.toRealmList() =
        RealmList<RealmInt>().apply { this@toRealmList.forEach { add(RealmInt(it)) } }

    // Days of week match regardless of their order.
    override fun equals(
            other: Any?
    ) = other != null && other is ScheduleItem
            && dow.containsAll(other.dow) && other.dow.containsAll(dow)
            && id == other.id
            && enabled == other.enabled
            && start == other.start
            && end == other.end

    // Matches equals: dow counts as a set.
    override fun hashCode() = listOf(id, enabled, start, end, dow.toSet()).hashCode()

    /**
     * Prints the hash-based generated ID, not the stored id field.
     */
    override fun toString(): String {
        return "id=${getGeneratedID()}," +
                " enabled=$enabled," +
                " start=$start," +
                " end=$end," +
                " dow=$dow"
    }
}
