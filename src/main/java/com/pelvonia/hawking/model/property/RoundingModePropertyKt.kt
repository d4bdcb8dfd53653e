/*
 * Maps each RoundingModeProperty option onto the java.math RoundingMode with the same behaviour,
 * so stored options can be passed to Java rounding APIs.
 */
package com.pelvonia.hawking.model.property

import java.math.RoundingMode

/**
 * The when is exhaustive, so a new enum option will not compile until it gets a mapping here.
 */
fun RoundingModeProperty.mode(): RoundingMode {
    return when (this) {
        RoundingModeProperty.ceiling -> RoundingMode.CEILING
        RoundingModeProperty.floor -> RoundingMode.FLOOR
        RoundingModeProperty.down -> RoundingMode.DOWN
        RoundingModeProperty.up -> RoundingMode.UP
        RoundingModeProperty.halfDown -> RoundingMode.HALF_DOWN
        RoundingModeProperty.halfUp -> RoundingMode.HALF_UP
        RoundingModeProperty.halfEven -> RoundingMode.HALF_EVEN
    }
}
