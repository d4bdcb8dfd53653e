/*
 * Parses a number out of recognised text and, if a converter expression is configured, transforms
 * it with that expression. It then formats the value with NumberFormatter and returns the raw
 * text, the formatted string and the number. A blank input, no numeric match, a null expression
 * result or a null formatted value each yield null.
 */
package com.pelvonia.hawking.fragments.scanner.converters

import com.pelvonia.hawking.formatters.NumberFormatter
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.Expr
import com.pelvonia.synkron.model.value.NumberValue

class NumberScanResultConverter(
    properties: Map<RecordSceneFieldPropertyKey, Any>,
    private val exprEnvironment: Map<String, Any>
) : ScanResultConverter {
    val formatter =
        NumberFormatter(RecordSceneFieldPropertyKey.toFormatterProperties(properties))
    private val converter: String? =
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.converter)

    /**
     * The field is transient, so it is skipped by Java serialization, and converter() rebuilds it
     * from the stored string after deserialization.
     */
    @Transient
    private var converterExpr: Expr? = null
    /**
     * Compiles the expression lazily and caches it, and returns null when no converter property
     * exists.
     */
    private fun converter(): Expr? {
        var expr = converterExpr
        if (expr == null) {
            converter?.let {
                expr = Expr(it).apply { converterExpr = this }
            }
        }
        return expr;
    }

    override fun convert(text: String): ScanResult? {
        if (text.isBlank()) return null

        val number = validatedNumber(text) ?: return null
        val formattedValue =
            formatter.formatValue(NumberValue(number))?.formattedValue ?: return null

        return ScanResult(text, formattedValue, number);
    }

    private fun validatedNumber(text: String): Number? {
        // For example, "Total: 1,234.50 kg" becomes "Total:1234.50kg", which matches "1234.50" and
        // parses to the Double 1234.5. Input of "-42 units" gives the Long -42.
        val digits = text.replace(" ", "").replace(",", "")
        val match = regex.find(digits) ?: return null
        val value: Number = match.value.toLongOrNull() ?: match.value.toDoubleOrNull() ?: return null

        val expr = converter() ?: return value
        // The expression sees the original text as "text" and the parsed number as "value".
        return expr.evaluate(exprParameters(text, value), exprEnvironment) as Number?
    }

    private fun exprParameters(text: String, numberValue: Number) =
        mapOf<String, Any>("text" to text, "value" to numberValue)

    companion object {
        // Matches an optional minus sign, digits or commas, and an optional fractional part.
        private val regex = Regex("-?[\\d,]+(?:\\.[\\d]+)?")
    }
}
