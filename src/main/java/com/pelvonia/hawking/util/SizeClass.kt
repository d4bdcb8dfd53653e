/*
 * Fixed size-class values: scale 1 and regular width always true.
 */
package com.pelvonia.hawking.util

object SizeClass {

    val scale: Int = 1

    val isWidthRegular: Boolean = true
}
