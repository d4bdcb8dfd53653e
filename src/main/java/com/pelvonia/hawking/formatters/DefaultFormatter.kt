package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.synkron.model.value.Value

/**
 * simple formatter that just returns the string representation of the value.
 * if the value don't have a string representation, then the method will return null.
 */
class DefaultFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        return value.stringValue
    }
}
