/*
 * A dynamic property that reads the value of a configured column from the context, falling back to
 * a default read from JSON.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.getLocalId

import org.json.JSONObject

class ValueDynamicProperty(properties: JSONObject) : DynamicProperty() {

    private val valueColumnId: LocalId = properties.getLocalId("valueColumnId")

    /**
     * opt yields null when the key is absent, so the property may return null.
     */
    private val defaultValue: Any? = properties.opt("defaultValue")

    override fun value(context: PropertyContext): Any? {
        return context.values.valueForColumnId(valueColumnId)?.nativeValue ?: defaultValue
    }
}
