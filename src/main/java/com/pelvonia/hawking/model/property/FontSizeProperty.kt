/*
 * Ordered font size names from smallest to largest; their numeric sizes are defined by the
 * fontSize extension.
 */
package com.pelvonia.hawking.model.property

enum class FontSizeProperty {
    small,
    medium,
    large,
    larger,
    largest
}
