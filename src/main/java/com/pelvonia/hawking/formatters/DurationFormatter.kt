/*
 * Turns a NumberValue holding milliseconds into localized day, hour and minute text built from
 * Android plural resources, using the application instance as Context. components splits the
 * absolute duration into whole days, hours and minutes and drops the seconds. string joins the
 * non-zero parts with a leading minus for negative durations, and millisecondsFrom converts hours
 * and minutes back to milliseconds.
 */
package com.pelvonia.hawking.formatters

import android.content.Context
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value
import java.util.Locale
import kotlin.math.abs

/**
 * The sourceType for this formatter should be a long (in milliseconds)
 */
class DurationFormatter(properties: Map<FormatterPropertyKey, *>) :
    Formatter(properties) {
    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        return if (value is NumberValue) {
            // toLong truncates the number, so fractional milliseconds are dropped.
            val interval = value.value
            string(interval.toLong(), HawkingApplication.instance)
        } else null
    }

    companion object {
        data class Components(
            val isPositive : Boolean,
            val day : Long,
            val hour : Long,
            val minute : Long
        )

        /**
         * Example: 90061000 ms is 90061 s, which gives 1 second, 1 minute, 1 hour and 1 day. A
         * duration of zero counts as not positive.
         */
        fun components(milliseconds : Long) : Components {
            val isPositive = milliseconds > 0
            val interval = abs(milliseconds) / 1000
            val seconds = interval % 60
            val minutes = (interval - seconds) / 60 % 60
            /**
             * Subtracting the smaller units first leaves an exact multiple of the divisor. The
             * modulo keeps hours within 0 to 23, while days take whatever is left, with no upper
             * bound.
             */
            val hours = (interval - minutes * 60 - seconds) / 3600 % 24
            val days = (interval - hours * 3600 - minutes * 60 - seconds) / (3600 * 24)
            return Components(isPositive,days, hours, minutes)
        }

        /**
         * the formatter returns a string that is formatted as per the locale.
         * When the duration has days and minutes but no hours, the hour part is
         * still appended with a value of 0 between them.
         */
        private fun string(milliseconds: Long, context: Context): String {
            val components = components(milliseconds)
            val isPositive = components.isPositive
            val days = components.day
            val hours = components.hour
            val mins = components.minute
            // Any duration under one minute renders as "0" minutes with no sign, whether it is
            // zero, positive or negative.
            if (days == 0L && hours == 0L && mins == 0L) {
                return context.getString(R.string.duration_formatter_minutes_value, "0")
            }
            // For negative durations the minus sign is the first character, which is why the
            // separator checks compare the length with 1 instead of 0.
            val result = if (isPositive) StringBuilder("") else StringBuilder("-")
            if (days != 0L) {
                result.append(
                    context.resources.getQuantityString(
                        R.plurals.duration_formatter_day_value,
                        days.toInt(),
                        days
                    )
                )
            }
            if (hours != 0L) {
                // A separator goes in only if an earlier part was written. For example, minus 1
                // hour 5 minutes gives "-", then the hour text, then a space and the minute text.
                result.append(if (result.length > (if (isPositive) 0 else 1)) formattedSpace() else "")
                result.append(
                    context.resources.getQuantityString(
                        R.plurals.duration_formatter_hour_value,
                        hours.toInt(), hours
                    )
                )
            } else if (days != 0L && mins != 0L) {
                // 0hour x minute
                result.append(
                    (formattedSpace() + context.resources.getQuantityString(
                        R.plurals.duration_formatter_hour_value,
                        0,
                        0
                    ))
                )
            }
            if (mins != 0L) {
                result.append(if (result.length > (if (isPositive) 0 else 1)) formattedSpace() else "")
                result.append(
                    context.resources.getQuantityString(
                        R.plurals.duration_formatter_minute_value,
                        mins.toInt(),
                        mins
                    )
                )
            }
            return result.toString()
        }

        /**
         * When the default locale's ISO 639-2 language contains "jpn", parts are joined with no
         * space; every other language uses a single space. The locale is read on each call, not
         * taken from the Context.
         */
        private fun formattedSpace(): String {
            val language = Locale.getDefault().isO3Language
            return if (language.contains("jpn")) "" else " "
        }

        /**
         * Converts the time in hours and minutes to milliseconds
         */
        fun millisecondsFrom(hour: Long, minute: Long): Long {
            // Example: 1 hour and 30 minutes is 5400 seconds, returned as 5400000 ms.
            val secs = (hour * 3600) + (minute * 60)
            return secs * 1000
        }

    }
}
