/*
 * Defines the date-time value type, which turns filter text into epoch milliseconds and SQL range
 * conditions. valueForQuery resolves keywords, signed offsets, plain dates or ISO 8601 strings
 * against the currentTime clock in the given zone. toSQL then widens that instant into a half-open
 * range covering its whole calendar day. The clock is a constructor parameter, so a caller can
 * supply a fixed "now" in place of the system time.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.wrap
import com.pelvonia.synkron.util.getDateFromDateString
import com.pelvonia.synkron.util.getDateFromISO8601String
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

open class DateTimeValueTypeImpl(
    private var currentTime: () -> Date = { Date() }
) : ValueType() {
    companion object {
        /**
         * Matches a signed offset with optional days, required hours and minutes, and optional
         * seconds, e.g. "-1.02:30" or "+04:00:15"; groups 1 to 5 are sign, days, hours, minutes
         * and seconds.
         */
        private val DURATION_REGEX = "^([+-])(?:(\\d+)\\.)?(\\d+):(\\d+)(?::(\\d+))?$".toRegex()
        /**
         * Checks only the yyyy-MM-dd shape; digit ranges are left to getDateFromDateString.
         */
        private val DATE_REGEX = "^\\d{4}-\\d{2}-\\d{2}$".toRegex()
    }

    override fun valueFromString(
        string: String
    ): Value? {
        return DateTimeValue.build(string)
    }

    override fun toSQL(
        value: String,
        id: LocalId,
        scheme: String?,
        timezone: String,
        currentUser: String
    ): QuerySQLWrapper? {
        // Null when the text could not be resolved to a time, in which case no SQL condition is
        // produced.
        val startMark = valueForQuery(value, scheme, timezone, currentUser) as? Long
        return if(startMark != null){
            val timeZoneObject = TimeZone.getTimeZone(timezone) ?: TimeZone.getTimeZone("UTC")

            // Truncating to local midnight widens any resolved instant to its whole day, even one
            // from an offset like "+02:00"; e.g. 15:30 becomes 00:00 of the same day in that zone.
            val calendar = Calendar.getInstance(timeZoneObject).apply {
                timeInMillis = startMark
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            val start = calendar.time.time
            // next midnight in the same zone
            val end = calendar.apply { add(Calendar.DATE, 1) }.time.time

            // The range is half-open, so an instant exactly at the next midnight belongs to the
            // following day; both bounds are bound as epoch milliseconds.
            wrap(QuerySQL("${id.stringRepresentation} >= ? AND ${id.stringRepresentation} < ?", listOf(start, end)))
        } else {
            null
        }
    }

    override fun valueForQuery(
        value: String,
        scheme: String?,
        timezone: String,
        currentUser: String
    ): Any? {
        return when {
            // Keywords resolve to local midnight of today in the given zone, shifted by -1, 0 or
            // +1 days.
            value == "yesterday" || value == "tomorrow" || value == "today" -> {
                val factor = when (value) {
                    "yesterday" -> -1
                    "tomorrow" -> 1
                    "today" -> 0
                    else -> null
                }

                val timeZoneObject = TimeZone.getTimeZone(timezone) ?: TimeZone.getTimeZone("UTC")

                Calendar.getInstance(timeZoneObject).apply {
                    time = currentTime()
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    add(Calendar.DATE, factor ?: 0)
                }.time
            }

            // Checked before DATE_REGEX; a plain date cannot match here because it has no leading
            // sign.
            DURATION_REGEX.containsMatchIn(value) -> {
                val matches = DURATION_REGEX.find(value)
                val polarityGroup = matches?.groupValues?.get(1)

                val polarityString = polarityGroup

                // The regex allows only '+' or '-', so any non-'+' sign means subtraction.
                val polarity = if (polarityString == "+") 1 else -1

                fun Long.applyPolarity() = polarity * this

                // An optional group that did not take part in the match yields an empty string,
                // which counts as 0.
                fun groupToLong(i: Int): Long {
                    val group = matches?.groupValues?.get(i)

                    return group?.let {
                        if (it.isEmpty()) {
                            0
                        } else {
                            it.toLong()
                        }
                    } ?: 0
                }

                val days = groupToLong(2).applyPolarity()
                val hours = groupToLong(3).applyPolarity()
                val minutes = groupToLong(4).applyPolarity()
                val seconds = groupToLong(5).applyPolarity()

                val timeZoneObject = TimeZone.getTimeZone(timezone) ?: TimeZone.getTimeZone("UTC")

                // Unlike keywords, offsets move the current instant without truncation; e.g.
                // "-1.02:00" at 10:00 gives 08:00 on the previous day.
                Calendar.getInstance(timeZoneObject).apply {
                    time = currentTime()
                    add(Calendar.HOUR_OF_DAY, hours.toInt())
                    add(Calendar.MINUTE, minutes.toInt())
                    add(Calendar.SECOND, seconds.toInt())
                    add(Calendar.DATE, days.toInt())
                }.time
            }

            // Plain-date or ISO parsing may return null, which passes through ?.time so the method
            // returns null.
            DATE_REGEX.containsMatchIn(value) -> getDateFromDateString(value)

            else -> getDateFromISO8601String(value)
        }?.time
    }

    override val name: String
        get() = "DateTime"

    override val defaultNativeValue: Any?
        get() = null

    override val storageClass: String
        get() = "NUMERIC"
}
