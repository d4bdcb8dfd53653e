/*
 * Formats the date of a TimeValue through a time DateFormat that DateFormatUtil builds once from
 * the properties. Every other value type returns null, so formatValue yields no FormattedValue for
 * it.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.util.DateFormatUtil
import com.pelvonia.synkron.model.value.TimeValue
import com.pelvonia.synkron.model.value.Value
import java.text.DateFormat

class TimeFormatter(properties: Map<FormatterPropertyKey, Any>) : Formatter(properties) {
    private val formatter: DateFormat = DateFormatUtil.timeInstanceFromFormatterProperties(properties)

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        if (value is TimeValue) {
            return formatter.format(value.date)
        }
        return null
    }
}
