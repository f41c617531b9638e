/*
 * A Serializable settings holder with an always flag, an optional useGSM, and a list of schedules.
 */
package dev.zero.application.network.models

import java.io.Serializable

class Configuration(
    val always: Boolean,
    val useGSM: Boolean? = null,
    val schedules: List<ScheduleItem>
) : Serializable
