/*
 * Compound drawable sides, each index matching its slot in compoundDrawables.
 */
package com.pelvonia.hawking.util

enum class DrawablePosition(val index: Int) {
    LEFT(0), TOP(1), RIGHT(2), BOTTOM(3)
}
