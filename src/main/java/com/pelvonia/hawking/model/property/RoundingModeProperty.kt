/*
 * Rounding mode names read from settings, with halfUp as the fallback in
 * roundingModePropertyForKey.
 */
package com.pelvonia.hawking.model.property

enum class RoundingModeProperty {
    ceiling,
    floor,
    down,
    up,
    halfDown,
    halfUp,
    halfEven
}
