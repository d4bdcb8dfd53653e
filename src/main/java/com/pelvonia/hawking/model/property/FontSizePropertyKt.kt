/*
 * Gives each FontSizeProperty a fixed integer size, from 12 for small to 30 for largest.
 */
@file:JvmName("FontSizePropertyKt")

package com.pelvonia.hawking.model.property

val FontSizeProperty.fontSize get() = when (this) {
    FontSizeProperty.small -> 12
    FontSizeProperty.medium -> 14
    FontSizeProperty.large -> 18
    FontSizeProperty.larger -> 24
    FontSizeProperty.largest -> 30
}
