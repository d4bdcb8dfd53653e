/*
 * Defines the Number type, which parses strings through NumberValue.build, uses NUMERIC storage
 * and defaults native values to 0.
 */
package com.pelvonia.synkron.model.value

/**
 * Number value type.
 */
object NumberValueType : ValueType() {

    override val name: String
        get() = "Number"

    override val defaultNativeValue: Any?
        get() = 0

    override fun valueFromString(string: String): Value? {
        return NumberValue.build(string)
    }

    override val storageClass: String
        get() = "NUMERIC"

    override fun valueForQuery(
        value: String,
        scheme: String?,
        timezone: String,
        currentUser: String
    ): Any? {
        // Query text always parses as Double: "7" gives 7.0, while "abc" gives null.
        return value.toDoubleOrNull()
    }
}
