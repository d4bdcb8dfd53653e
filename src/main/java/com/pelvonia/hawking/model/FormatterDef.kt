/*
 * Holds a formatter type and its properties, and builds the matching Formatter by reflection.
 */
package com.pelvonia.hawking.model

import com.pelvonia.hawking.formatters.Formatter

/**
 * Formatter definition.
 *
 * @property type Type.
 * @property properties Properties.
 */
public class FormatterDef(public val type: String, public val properties: Map<FormatterPropertyKey, Any>) {
   public fun createFormatter(): Formatter? {
      if (type.startsWith("com.pelvonia.formatter.")) {
         try {
            val formatterClass =
               Class.forName("com.pelvonia.hawking.formatters.${type.substringAfterLast(".")}")
            val constructor = formatterClass.getDeclaredConstructor(FormatterDef::class.java)
            return constructor.newInstance(this) as Formatter
         } catch (e: ClassNotFoundException) {
            // Unknown formatter type
         }
      }
      // Returns null when the type lacks the prefix or no such class exists.
      return null
   }
}
