/*
 * Holds a calendar date as its original text, which it stores, serializes and puts in JSON
 * unchanged, and renders with the default locale's long date format. build accepts only text that
 * getDateFromDateString parses; the JSON constructor does no such check.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.util.getDateFromDateString
import java.text.DateFormat
import java.util.Date
import org.json.JSONObject

data class DateValue(val value: String): Value() {
    internal constructor(jsonObject: JSONObject): this(jsonObject.getString("value"))

    override val type: ValueType
        get() = DateValueType

    override val stringValue: String
        get() {
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)

            return dateFormat.format(date)
        }

    /**
     * Re-parses on every access and throws if the text does not parse.
     */
    val date: Date
        get() = getDateFromDateString(value)!!

    override val jsonObject: JSONObject
        get() = JSONObject(mapOf("type" to type.name, "value" to value))

    override fun compareTo(other: Value): Int {
        // Dates compare as strings, which matches chronological order only for fixed-width text
        // such as yyyy-MM-dd.
        return when (other) {
            is DateValue -> value.compareTo(other.value)
            else -> super.compareTo(other)
        }
    }

    override val nativeValue: Any get() = value

    override val serializedValue: String
        get() = value

    override val storageValue: Any
        get() = value

    companion object {
        fun build(value: String): DateValue? {
            if (getDateFromDateString(value) != null) {
                return DateValue(value)
            }
            return null
        }
    }
}
