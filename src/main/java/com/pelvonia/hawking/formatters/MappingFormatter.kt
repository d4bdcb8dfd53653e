/*
 * Replaces a value's string form with the entry for it in the mapping property, using an empty map
 * when the property is absent. For example, mapping {"1": "One"} turns "1" into "One" and leaves
 * "2" unchanged. Both constructors declare JSONException.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.stringObjectPropertyForKey
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class MappingFormatter @Throws(JSONException::class) constructor(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    private val mapping : Map<String,String>

    init {
        mapping = properties.stringObjectPropertyForKey(FormatterPropertyKey.mapping) ?: emptyMap()
    }

    @Throws(JSONException::class)
    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {
    }

    override fun internalFormatValue(value: Value): String? {
        val stringValue = value.stringValue
        // Values without a mapping entry fall back to their own string.
        return mapping[stringValue] ?: stringValue
    }
}
