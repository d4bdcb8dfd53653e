/*
 * Wraps Color.parseColor so that a malformed or empty color string gives null instead of an
 * exception.
 */
package com.pelvonia.hawking.util

import android.graphics.Color

object ColorUtil {

    fun safeParseColor(colorString: String): Int? {
        return try {
            Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: StringIndexOutOfBoundsException) {
            null
        }
    }
}
