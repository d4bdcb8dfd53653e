/*
 * Turns one column of a record into a displayable value, using the binding's formatter when one is
 * set and the defaultValue property when the record has no value.
 */
package com.pelvonia.hawking.model

import com.pelvonia.hawking.formatters.FormattedValue
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.record.Record

class BindingDef(
    val columnDef: ColumnDef,
    val formatterDef: FormatterDef?,
    val decoratorDef: DecoratorDef?,
    val properties: Map<BindingPropertyKey, Any>
) {

    /* FORMAT */

    fun formatRecord(record: Record?): FormattedValue {
        // A null record, null values or a missing column value all fall through to the default
        // value below.
        if (record != null) {
            val values = record.values
            if (values != null) {
                val value = values.valueForColumnId(columnDef.id)
                if (value != null) {
                    // A new formatter is created on every call; without a formatter, the value's
                    // raw stringValue is used.
                    return formatterDef?.createFormatter()?.formatValue(value) ?:
                        FormattedValue(value.stringValue)
                }
            }
        }
        // Without a defaultValue property, the result is an empty string.
        val defaultValue =
            properties.stringPropertyForKey(BindingPropertyKey.defaultValue) ?: ""
        return FormattedValue(defaultValue)
    }

}
