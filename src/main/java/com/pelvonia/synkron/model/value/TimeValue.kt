/*
 * Holds a time of day as its original string, which is checked against getDateFromTimeString only
 * when built through build. Its JSON form stores the type name and that string.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.util.getDateFromTimeString
import java.util.Date
import org.json.JSONObject

data class TimeValue(val value: String) : Value() {
    constructor(jsonObject: JSONObject) : this(jsonObject.getString(Value.FIELD_VALUE))

    companion object {
        fun build(value: String): TimeValue? {
            // Returns null when the string does not parse, so TimeValueType.valueFromString yields
            // null for bad input.
            return when (value.getDateFromTimeString()) {
                null -> null
                else -> TimeValue(value)
            }
        }
    }

    override val type: ValueType
        get() {
            return TimeValueType
        }

    override val stringValue: String
        get() {
            return this.value
        }

    override val jsonObject: JSONObject
        get() {
            return JSONObject(mapOf(
                    Value.FIELD_TYPE to this.type.name,
                    Value.FIELD_VALUE to this.value
            ))
        }

    /**
     * Compares the raw strings, not the parsed dates.
     */
    override fun compareTo(other: Value): Int {
        return when (other) {
            is TimeValue -> this.value.compareTo(other.value)
            else -> super.compareTo(other)
        }
    }

    /**
     * Parses on every read and throws if the string does not parse. Neither constructor checks the
     * string.
     */
    val date: Date
        get() = this.value.getDateFromTimeString()!!
}
