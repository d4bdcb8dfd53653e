package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.synkron.model.value.Value

/**
 * the password formatter always outputs ten '•' characters, whatever the value is
 */
class PasswordFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    /**
     * The value is ignored, so the output length never depends on it. The prefix and suffix are
     * still applied.
     */
    override fun internalFormatValue(value: Value): String? {
        return "\u2022".repeat(10)
    }
}
