/*
 * Holds a formatted string with optional affixes. formattedValue concatenates prefix, value and
 * suffix, treating a null affix as empty.
 */
package com.pelvonia.hawking.formatters

class FormattedValue(val value : String = "",
                     val prefix : String? = null,
                     val suffix : String? = null) {

    val formattedValue: String
        get() = (prefix ?: "") +
                value +
                (suffix ?: "")
}
