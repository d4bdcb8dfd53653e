/*
 * Base for every formatter. It reads the prefix and suffix properties once, and formatValue wraps
 * the subclass's internalFormatValue result in a FormattedValue that carries them. When the
 * subclass returns null, formatValue returns null and no affixes appear.
 */
package com.pelvonia.hawking.formatters

import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.value.Value
import java.io.Serializable

abstract class Formatter(properties: Map<FormatterPropertyKey,*>) : Serializable {
    private val prefix : String?
    private val suffix : String?

    init {
        this.prefix = properties.stringPropertyForKey(FormatterPropertyKey.prefix)
        this.suffix = properties.stringPropertyForKey(FormatterPropertyKey.suffix)
    }

    /**
     * This method must be implemented in the subclasses
     */
    protected abstract fun internalFormatValue(value : Value): String?

    fun formatValue(value : Value) : FormattedValue? {
        return internalFormatValue(value)?.let {
             FormattedValue(it,prefix = prefix, suffix = suffix)
        }
    }
}
