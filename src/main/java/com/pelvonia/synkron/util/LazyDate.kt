/*
 * Wraps an ISO 8601 timestamp string, checking its shape on construction and turning it into a
 * Date only on first access.
 */
package com.pelvonia.synkron.util

import com.pelvonia.synkron.exceptions.ParseException
import java.util.Date

class LazyDate(val ISO8601String: String) {

    val iso8601String get() = ISO8601String

    companion object {
        /**
         * Requires fractional seconds and a literal Z, so strings with offsets or whole seconds
         * throw.
         */
        private val ISO8601_REGEX = "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d+Z$".toRegex()
    }

    val date: Date by lazy {
        getDateFromISO8601String(ISO8601String)!!
    }

    init {
        if (!ISO8601String.matches(ISO8601_REGEX)) {
            throw ParseException("Invalid date: $ISO8601String")
        }
    }
}
