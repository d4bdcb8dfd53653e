/*
 * Names the Location type and gives its values no default native value.
 */
package com.pelvonia.synkron.model.value

/**
 * Location value type.
 */
object LocationValueType : ValueType() {

    override val name: String
        get() = "Location"

    override val defaultNativeValue: Any?
        get() = null
}
