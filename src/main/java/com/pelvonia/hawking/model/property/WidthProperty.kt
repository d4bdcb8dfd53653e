/*
 * Width options; only the names are defined here, with no sizes attached.
 */
package com.pelvonia.hawking.model.property

enum class WidthProperty {
    small,
    medium,
    large,
    full
}
