/*
 * Builds attachment file names, either from a property's value or from a default name with a
 * timestamp.
 */
package com.pelvonia.hawking.util

import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AttachmentUtil {

    /**
     * Locale.ROOT keeps the timestamp's form the same whatever the device locale is.
     */
    private val formatter = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT)

    fun filenameWithTimestamp(name: String, ext: String): String {
        return "$name-${formatter.format(Date())}.$ext"
    }

    fun filename(
        filename: Pair<Property, PropertyContext>?,
        defaultFilename: String,
        ext: String
    ): String {
        // A null pair, a value that is not a String, or an empty string falls back to the
        // timestamped default. For example, the value "report" with ext "pdf" gives "report.pdf".
        val inputFilename = ((filename?.let { (property, context) ->
            property.value(context)
        }) as? String)?.takeIf(String::isNotEmpty)

        return inputFilename?.let {
            "$it.$ext"
        } ?: filenameWithTimestamp(defaultFilename, ext)
    }
}
