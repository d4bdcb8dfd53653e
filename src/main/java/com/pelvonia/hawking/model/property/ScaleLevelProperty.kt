package com.pelvonia.hawking.model.property

/**
 * Options for scale; scale turns them into multipliers 1.0, 1.2 and 1.5.
 */
enum class ScaleLevelProperty {
    medium,
    large,
    larger
}
