package com.pelvonia.hawking.fields

/**
 * Insets of a field's value view, in pixels.
 */
data class EdgeInsets(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
