/*
 * A Property that ignores the context and always returns its constructor value.
 */
package com.pelvonia.hawking.model.property

class StaticProperty(private val staticValue: Any) : Property {

    override fun value(context: PropertyContext): Any {
        return staticValue
    }
}
