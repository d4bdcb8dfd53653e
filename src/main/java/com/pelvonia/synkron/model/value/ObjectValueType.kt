/*
 * Names the Object type, whose values have no default native value.
 */
package com.pelvonia.synkron.model.value

/**
 * Object value type.
 */
object ObjectValueType : ValueType() {

    override val name: String
        get() = "Object"

    override val defaultNativeValue: Any?
        get() = null
}
