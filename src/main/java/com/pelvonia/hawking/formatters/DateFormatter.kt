/*
 * Formats the date of a DateValue through a DateFormat that DateFormatUtil builds once from the
 * properties. Any other value type returns null, so formatValue produces no result for it.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.util.DateFormatUtil
import com.pelvonia.synkron.model.value.DateValue
import com.pelvonia.synkron.model.value.Value
import java.text.DateFormat

class DateFormatter(properties: Map<FormatterPropertyKey, Any>) : Formatter(properties) {
    private val formatter: DateFormat =
        DateFormatUtil.dateInstanceFromFormatterProperties(properties)

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        if (value is DateValue) {
            return formatter.format(value.date)
        }
        return null
    }
}
