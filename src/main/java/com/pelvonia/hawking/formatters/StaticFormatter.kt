/*
 * Ignores the input and returns the text property read at construction. If that property is
 * absent, the result is null for every value, so formatValue returns null and the prefix and
 * suffix are never shown.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.value.Value

/**
 * This formatter outputs a static text
 */
class StaticFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    private val text : String?

    init {
        text = properties.stringPropertyForKey(FormatterPropertyKey.text)
    }

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        return text
    }
}
