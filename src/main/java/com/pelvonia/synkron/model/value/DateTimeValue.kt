/*
 * Wraps a java.util.Date as a typed value. It renders in the default locale's long date-time
 * format, serializes and emits JSON as ISO 8601 text, and stores epoch milliseconds. Instances
 * come from build, which returns null for unparseable text, or from a JSON object, where
 * unparseable text throws ParseException.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.util.getDateFromISO8601String
import com.pelvonia.synkron.util.getIso8601String
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject

data class DateTimeValue(val value: Date): Value() {
    internal constructor(jsonObject: JSONObject) : this(getDateFromISO8601String(jsonObject.getString("value")) ?: throw ParseException())

    override val type: ValueType
        get() = DateTimeValueType

    override val stringValue: String
        get() {
            val dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG)

            return dateFormat.format(value)
        }

    override val serializedValue: String
        get() = getIso8601String(value)

    override val jsonObject: JSONObject
        get() = JSONObject(mapOf("type" to type.name, "value" to getIso8601String(value)))

    /**
     * Two date-time values order chronologically; any other value falls back to the base class
     * comparison.
     */
    override fun compareTo(other: Value): Int {
        return when (other) {
            is DateTimeValue -> value.compareTo(other.value)
            else -> super.compareTo(other)
        }
    }

    override val nativeValue: Any get() = value

    override val storageValue: Any
        get() = value.time

    companion object {
        fun build(value: String): DateTimeValue? {
            return getDateFromISO8601String(value)
                ?.let { DateTimeValue(it) }
        }
    }
}
