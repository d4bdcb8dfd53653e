/*
 * Defines the date value type, which resolves query text to a date string in a given zone.
 * Keywords and signed day counts such as "+3" are converted using the constructor's clock; any
 * other text passes through unchanged.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.util.dateStringInTimeZone
import java.util.Date
import java.util.TimeZone

open class DateValueTypeImpl(
    private val currentTime: () -> Date = { Date() }
) : ValueType() {
    private val durationRegex = "^[+-]\\d+$".toRegex()

    override fun valueFromString(string: String): Value? {
        return DateValue.build(string)
    }

    override fun valueForQuery(
        value: String,
        scheme: String?,
        timezone: String,
        currentUser: String
    ): Any? {
        val diffValue = when {
            value == "yesterday" -> -1L
            value == "tomorrow" -> 1L
            value == "today" -> 0L
            value.matches(durationRegex) -> value.toLong()
            else -> null
        }

        return if (diffValue != null) {
            // Offsets are added as fixed 24-hour spans to the current instant before formatting in
            // the zone; e.g. "-2" at 10:00 gives the date two days earlier.
            val newDate = Date(currentTime().time + diffValue * 24 * 60 * 60 * 1000)

            val timeZoneObject = TimeZone.getTimeZone(timezone) ?: TimeZone.getTimeZone("UTC")

            newDate.dateStringInTimeZone(timeZoneObject)
        } else {
            value
        }
    }

    override val defaultNativeValue: Any?
        get() = null

    override val name: String
        get() = "Date"
}
