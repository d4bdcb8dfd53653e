/*
 * Describes the Boolean value type. Parsing is delegated to BooleanValue.build, only the exact
 * lowercase query strings "true" and "false" become booleans, new values default to false, and
 * storage is NUMERIC.
 */
package com.pelvonia.synkron.model.value

object BooleanValueType : ValueType() {
    override fun valueFromString(string: String): Value? = BooleanValue.build(string)

    override fun valueForQuery(value: String, scheme: String?, timezone: String, currentUser: String): Any? = when (value) {
        "true" -> true
        "false" -> false
        else -> null
    }

    override val name: String
        get() = "Boolean"

    override val defaultNativeValue: Any?
        get() = false

    override val storageClass: String
        get() = "NUMERIC"
}
