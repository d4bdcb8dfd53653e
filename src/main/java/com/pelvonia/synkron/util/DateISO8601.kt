/*
 * Formats Dates as strings and parses them back with three fixed patterns: an ISO 8601 timestamp
 * in UTC, a date alone and a time alone. Each call builds a new SimpleDateFormat, so no formatter
 * instance is shared between callers. Parsing is strict: the formats are non-lenient, and a string
 * only counts when all of it is consumed, otherwise the result is null.
 */
package com.pelvonia.synkron.util

import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The Z is a quoted literal, not a parsed offset, so output is right only because the formatter's
 * zone is set to UTC.
 */
private const val ISO_8061_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
private const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd"
private const val DEFAULT_TIME_FORMAT = "HH:mm:ss"

val Date.iso8601String: String
    get() {
        return iso8601DateFormat().format(this)
    }

// The helpers are also called as functions; JvmName keeps them apart from the property getters.
@JvmName("iso8601StringOf") fun getIso8601String(date: Date) = date.iso8601String
@JvmName("toIso8601String") fun Date.getIso8601String() = iso8601String

val String.dateFromISO8601String: Date?
    get() {
        return dateFromString(this, iso8601DateFormat())
    }

@JvmName("dateFromISO8601StringOf") fun getDateFromISO8601String(string: String) = string.dateFromISO8601String

val Date.dateString: String
    get() {
        return dateFormat().format(this)
    }

@JvmName("toDateString") fun Date.getDateString() = dateString

fun Date.dateStringInTimeZone(timezone: TimeZone): String {
    val format = dateFormat()
    format.timeZone = timezone
    return format.format(this)
}

val String.dateFromDateString: Date?
    get() {
        return dateFromString(this, dateFormat())
    }

@JvmName("dateFromDateStringOf") fun getDateFromDateString(string: String) = string.dateFromDateString

val Date.timeString: String
    get() {
        return timeFormat().format(this)
    }

@JvmName("timeStringOf") fun getTimeString(date: Date) = date.timeString

val String.dateFromTimeString: Date?
    get() {
        return dateFromString(this, timeFormat())
    }

@JvmName("toDateFromTimeString") fun String.getDateFromTimeString() = dateFromTimeString

private fun iso8601DateFormat(): DateFormat {
    val format = SimpleDateFormat(ISO_8061_FORMAT, Locale.ROOT)
    format.timeZone = TimeZone.getTimeZone("UTC")
    format.isLenient = false
    return format
}

/**
 * With no timeZone set, the date and time formats use the JVM default zone, so their strings can
 * differ from the UTC ISO form of the same Date.
 */
private fun dateFormat(): DateFormat {
    val format = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ROOT)
    format.isLenient = false
    return format
}

private fun timeFormat(): DateFormat {
    val format = SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.ROOT)
    format.isLenient = false
    return format
}

private fun dateFromString(string: String, format: DateFormat): Date? {
    val position = ParsePosition(0)
    val date = format.parse(string, position)
    // A partial match fails: a trailing character leaves position.index short of the string
    // length, which gives null.
    if (date == null || position.index != string.length) {
        return null
    }
    return date
}
