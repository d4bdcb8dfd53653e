/*
 * Formats NumberValue inputs as currency using the default locale's currency DecimalFormat,
 * adjusted once in init from the formatter properties: fraction digit limits, grouping, rounding
 * mode, and the currency code or symbol. Any value that is not a NumberValue yields null.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.model.property.roundingModePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency

class CurrencyFormatter(properties: Map<FormatterPropertyKey, *>) : Formatter(properties) {
    private val decimalFormat: DecimalFormat

    init {
        // The cast assumes the locale's currency instance is a DecimalFormat; otherwise
        // construction fails with ClassCastException.
        decimalFormat = NumberFormat.getCurrencyInstance() as java.text.DecimalFormat

        val currencySymbol = properties.stringPropertyForKey(FormatterPropertyKey.currencySymbol)
        val currencyCode = properties.stringPropertyForKey(FormatterPropertyKey.currencyCode)
        val roundingMode = properties.roundingModePropertyForKey(FormatterPropertyKey.roundingMode)
        val minFractionDigits = properties.numberValueForKey(FormatterPropertyKey.minimumFractionDigits)
        val maxFractionDigits = properties.numberValueForKey(FormatterPropertyKey.maximumFractionDigits)
        val grouping = properties.boolPropertyForKey(FormatterPropertyKey.grouping, true)

        // Each fraction digit bound is applied only when the property is present; otherwise the
        // locale's default stays. Per DecimalFormat, setting the minimum above the current maximum
        // raises the maximum as well, and the reverse also holds.
        minFractionDigits?.let {
            decimalFormat.minimumFractionDigits = it.toInt()
        }
        maxFractionDigits?.let {
            decimalFormat.maximumFractionDigits = it.toInt()
        }

        // Grouping stays on unless the property turns it off, because boolPropertyForKey is given
        // true as its default here.
        decimalFormat.isGroupingUsed = grouping

        // set the rounding mode
        decimalFormat.roundingMode = roundingMode

        // set the symbols
        decimalFormat.decimalFormatSymbols = formatSymbols(currencyCode , currencySymbol)
    }

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    /**
     * Starts from a clone of the format's current symbols and returns the modified copy. The
     * currency is set before the symbol, so an explicit currencySymbol replaces the symbol implied
     * by currencyCode. A code that Currency.getInstance does not recognise throws
     * IllegalArgumentException during construction.
     */
    private fun formatSymbols(currencyCode : String?,currencySymbol: String?): DecimalFormatSymbols {
        val dfs = decimalFormat.decimalFormatSymbols.clone() as DecimalFormatSymbols
        currencyCode?.let {
            dfs.currency = Currency.getInstance(it)
        }
        currencySymbol?.let { dfs.currencySymbol = it }
        return dfs
    }

    override fun internalFormatValue(value: Value): String? {
        return if (value is NumberValue) {
            decimalFormat.format(value.value)
        } else null
    }

}
