/*
 * Formats the value of a DateTimeValue with a date-and-time DateFormat that DateFormatUtil builds
 * once from the properties. Every other value type returns null, which makes formatValue return
 * null.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterDef
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.util.DateFormatUtil
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.Value
import java.text.DateFormat

class DateTimeFormatter(properties: Map<FormatterPropertyKey, Any>) : Formatter(properties) {
    private val formatter: DateFormat = DateFormatUtil.dateTimeInstanceFromFormatterProperties(properties)

    constructor(formatterDef: FormatterDef) : this(formatterDef.properties) {

    }

    override fun internalFormatValue(value: Value): String? {
        if (value is DateTimeValue) {
            return formatter.format(value.value)
        }
        return null
    }
}
