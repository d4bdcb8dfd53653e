package com.pelvonia.synkron.model.value

import org.json.JSONObject

class UnknownValue(override val jsonObject: JSONObject) : Value() {
    override val type: ValueType
        get() {
            return UnknownValueType
        }

    override val stringValue: String
        get() {
            return "Unknown"
        }

    /**
     * Every UnknownValue compares equal to anything and equals any other UnknownValue. The
     * constant hashCode keeps equals and hashCode consistent.
     */
    override fun compareTo(other: Value): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return other is UnknownValue
    }

    companion object {
        private const val FIELD_VALUE_UNKNOWN = "Unknown"
    }

    override fun hashCode(): Int {
        return 0
    }
}
