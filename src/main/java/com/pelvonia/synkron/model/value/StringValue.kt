/*
 * Wraps plain text as a Value and round-trips it through JSON. jsonObject writes the type name and
 * the text, and the JSONObject constructor reads the text back.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

data class StringValue(val value: String) : Value() {
    constructor(jsonObject: JSONObject) : this(jsonObject.getString(Value.FIELD_VALUE))

    override val type: ValueType
        get() {
            return StringValueType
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

    override fun compareTo(other: Value): Int {
        // Strings order lexicographically among themselves. Against other kinds, the base class
        // orders by class name.
        return when (other) {
            is StringValue -> this.value.compareTo(other.value)
            else -> super.compareTo(other)
        }
    }
}
