/*
 * Turns a scale level into a size multiplier, with medium as the unscaled baseline.
 */
package com.pelvonia.hawking.model.property

val ScaleLevelProperty.scale: Float
    get() = when (this) {
        ScaleLevelProperty.medium -> 1.0f
        ScaleLevelProperty.large -> 1.2f
        ScaleLevelProperty.larger -> 1.5f
    }
