/*
 * Fallback type for unrecognised type names. It parses no text and has no default native value.
 */
package com.pelvonia.synkron.model.value

object UnknownValueType : ValueType() {
    override val name: String
        get() {
            return "Unknown"
        }

    override val defaultNativeValue: Any?
        get() {
            return null
        }
}
