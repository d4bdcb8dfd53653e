/*
 * Renders a BooleanValue as one of two configured texts. Any other value type gives null, so the
 * base Formatter then produces no FormattedValue.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.value.BooleanValue
import com.pelvonia.synkron.model.value.Value

class BooleanFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    private val _true: String
    private val _false: String

    init {
        // When trueText is missing the output is a check mark, and when falseText is missing it is
        // an empty string, so false values show nothing by default.
        _true = properties.stringPropertyForKey(FormatterPropertyKey.trueText) ?: "✔"
        _false = properties.stringPropertyForKey(FormatterPropertyKey.falseText) ?: ""
    }

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        return if (value is BooleanValue) {
            if (value.value)
                return _true
            else
                return _false
        } else null
    }
}
