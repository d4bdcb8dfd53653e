/*
 * Singleton type for times. Text is accepted only if TimeValue.build parses it, and there is no
 * default native value.
 */
package com.pelvonia.synkron.model.value

object TimeValueType : ValueType() {
    override val name: String
        get() {
            return "Time"
        }

    override fun valueFromString(string: String): Value? {
        return TimeValue.build(string)
    }

    override val defaultNativeValue: Any?
        get() {
            return null
        }
}
