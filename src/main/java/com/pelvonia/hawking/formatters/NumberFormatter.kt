package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.model.property.roundingModePropertyForKey
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.ReferenceNumberValue
import com.pelvonia.synkron.model.value.Value
import java.text.NumberFormat

class NumberFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    private val decimalFormat : NumberFormat

    init {
        decimalFormat = kotlin.run {
            // The number format follows the default locale at construction time, not at format
            // time.
            NumberFormat.getNumberInstance()
        }

        val roundingMode = properties.roundingModePropertyForKey(FormatterPropertyKey.roundingMode)
        val minFractionDigits = properties.numberValueForKey(FormatterPropertyKey.minimumFractionDigits)
        val maxFractionDigits = properties.numberValueForKey(FormatterPropertyKey.maximumFractionDigits)
        val grouping = properties.boolPropertyForKey(FormatterPropertyKey.grouping, true)

        minFractionDigits?.let { decimalFormat.minimumFractionDigits = it.toInt() }
        // Set after the minimum because a smaller maximum also lowers the minimum, so the maximum
        // wins when the two conflict.
        maxFractionDigits?.let { decimalFormat.maximumFractionDigits = it.toInt() }
        decimalFormat.isGroupingUsed = grouping
        decimalFormat.roundingMode = roundingMode
    }

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    /**
     * Formats a NumberValue with the configured number format.
     * If the value is a ReferenceNumberValue, the referenced value is formatted instead.
     *
     * @param        value The value. Can be a NumberValue or Reference value.
     * @return          the formatted value, or null if the value can't be formatted
     */
    override fun internalFormatValue(value: Value): String? {
        if (value is NumberValue) {
            return decimalFormat.format(value.value)
        } else if (value is ReferenceNumberValue) {
            // The referenced value is formatted recursively. A null reference falls through to the
            // final null.
            val mappedNumberValue = value.value
            mappedNumberValue?.let { return internalFormatValue(it) }
        }

        return null
    }
}
