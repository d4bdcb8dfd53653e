/*
 * Horizontal text alignment options, which gravity() turns into Android gravity flags.
 */
package com.pelvonia.hawking.model.property

enum class TextAlignProperty {

    left,
    center,
    right
}
