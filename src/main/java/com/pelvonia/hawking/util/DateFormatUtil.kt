/*
 * Builds java.text.DateFormat objects from property maps. Each record-scene entry point converts
 * its keys to formatter keys and hands them to the matching formatter-key builder. Each builder
 * uses an explicit pattern string if one is set, formatted with Locale.ROOT. Otherwise it returns
 * the platform's style-based instance.
 */
package com.pelvonia.hawking.util

import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.dateFormatStylePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DateFormatUtil {

    companion object {
        fun dateInstanceFromProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat {
            val formatterProperties = RecordSceneFieldPropertyKey.toFormatterProperties(properties)
            return dateInstanceFromFormatterProperties(formatterProperties)
        }

        fun timeInstanceFromProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat {
            val formatterProperties = RecordSceneFieldPropertyKey.toFormatterProperties(properties)
            return timeInstanceFromFormatterProperties(formatterProperties)
        }

        fun dateTimeInstanceFromProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat {
            val formatterProperties = RecordSceneFieldPropertyKey.toFormatterProperties(properties)
            return dateTimeInstanceFromFormatterProperties(formatterProperties)
        }

        fun dateInstanceFromFormatterProperties(properties: Map<FormatterPropertyKey, Any>): DateFormat {
            val format = properties.stringPropertyForKey(FormatterPropertyKey.dateFormat)
            val style = properties.dateFormatStylePropertyForKey(FormatterPropertyKey.dateStyle)
            return if (format != null) {
                // Locale.ROOT keeps the text a pattern produces the same on every device, whatever
                // the device locale.
                SimpleDateFormat(format, Locale.ROOT)
            } else {
                // Style-based instances follow the device's default locale, unlike the pattern
                // branch above.
                DateFormat.getDateInstance(style)
            }
        }

        fun timeInstanceFromFormatterProperties(properties: Map<FormatterPropertyKey, Any>): DateFormat {
            val format = properties.stringPropertyForKey(FormatterPropertyKey.timeFormat)
            val style = properties.dateFormatStylePropertyForKey(FormatterPropertyKey.timeStyle)
            return if (format != null) {
                SimpleDateFormat(format, Locale.ROOT)
            } else {
                DateFormat.getTimeInstance(style)
            }
        }

        fun dateTimeInstanceFromFormatterProperties(properties: Map<FormatterPropertyKey, Any>): DateFormat {
            val dateFormat = properties.stringPropertyForKey(FormatterPropertyKey.dateFormat)
            val dateStyle = properties.dateFormatStylePropertyForKey(FormatterPropertyKey.dateStyle)
            val timeFormat = properties.stringPropertyForKey(FormatterPropertyKey.timeFormat)
            val timeStyle = properties.dateFormatStylePropertyForKey(FormatterPropertyKey.timeStyle)

            // The combined pattern is built only when both patterns are set. For example,
            // "yyyy-MM-dd" and "HH:mm" give "yyyy-MM-dd HH:mm". If only one is set, both are
            // ignored and the two styles decide the format.
            return if (dateFormat != null && timeFormat != null) {
                val timestampFormat = "$dateFormat $timeFormat"
                SimpleDateFormat(timestampFormat, Locale.ROOT)
            } else {
                DateFormat.getDateTimeInstance(dateStyle, timeStyle)
            }
        }
    }
}
