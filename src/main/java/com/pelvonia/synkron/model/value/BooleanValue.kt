/*
 * Wraps a Boolean as a Value. The literal texts true and false are used for parsing, display and
 * serialization, and the plain Boolean for the native and storage values.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

data class BooleanValue(val value: Boolean) : Value() {

    companion object {

        //region Constants

        private const val VALUE_FALSE = "false"
        private const val VALUE_TRUE = "true"

        //endregion

        //region Methods

        fun build(value: String) =
            if (value == VALUE_TRUE) {
                // Parsing is exact and case-sensitive: only "true" and "false" map to values,
                // while "True" or "1" give null.
                BooleanValue(true)
            } else if (value == VALUE_FALSE) {
                BooleanValue(false)
            } else {
                null
            }

        //endregion
    }

    //region Constructors and Properties

    override val type: ValueType
        get() = BooleanValueType
    override val nativeValue: Any?
        get() = value
    override val stringValue: String
        get() = if (value) VALUE_TRUE else VALUE_FALSE
    override val serializedValue: String
        get() = stringValue
    override val storageValue: Any?
        get() = value

    constructor(jsonObject: JSONObject) : this(jsonObject.getBoolean("value"))

    //endregion

    //region JSON

    override val jsonObject: JSONObject
        get() = JSONObject(mapOf("type" to type.name, "value" to value))

    //endregion

    //region Comparable

    override fun compareTo(other: Value): Int =
        if (other is BooleanValue) {
            // Follows Boolean ordering, so false sorts before true; other kinds of value defer to
            // the base comparison.
            value.compareTo(other.value)
        } else {
            super.compareTo(other)
        }

    //endregion
}
