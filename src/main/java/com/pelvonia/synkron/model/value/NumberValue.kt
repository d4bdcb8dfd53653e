package com.pelvonia.synkron.model.value

import org.json.JSONObject

/**
 * Number value.
 *
 * @property value Number value.
 */
data class NumberValue(val value: Number) : Value() {

    /**
     * Casting to Number selects the primary constructor instead of calling this one again.
     */
    constructor(value: Long) : this(value = value as Number)

    constructor(value: Double) : this(value = value as Number)

    constructor(jsonObject: JSONObject) : this(jsonObject["value"] as Number)

    override val type: ValueType
        get() = NumberValueType

    /**
     * String representation of number value.
     */
    override val stringValue: String
        get() = value.toString()

    /**
     * Calculated native value for this instance.
     */
    override val nativeValue: Any
        get() = value

    override val jsonObject: JSONObject
        get() = JSONObject(mapOf("type" to type.name, "value" to value))

    override val storageValue: Any
        get() = value

    override fun compareTo(other: Value): Int {
        return if (other is NumberValue) {
            // Both sides compare as Double, so Long 1 and Double 1.0 compare equal.
            value.toDouble().compareTo(other.value.toDouble())
        } else super.compareTo(other)
    }

    override fun equals(other: Any?): Boolean {
        // Equality goes through compareTo, so 1 and 1.0 are equal values.
        return other is NumberValue && compareTo(other) == 0
    }

    /**
     * Hashing the Double form keeps the hash consistent with that equality.
     */
    override fun hashCode(): Int = value.toDouble().hashCode()

    companion object {

        /**
         * Create number by string value.
         *
         * @param value non-empty string representation of number
         * @return a new instance of number or null if value can't be parsed as a number
         */
        fun build(value: String): NumberValue? {
            // Long is tried first so "42" stays integral; "4.2" falls back to Double, and
            // unparsable text gives null.
            val number: Number? = value.toLongOrNull() ?: value.toDoubleOrNull()
            return number?.let { NumberValue(value = it) }
        }
    }
}
