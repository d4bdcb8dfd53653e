/*
 * Maps font weight names to Android typeface styles: light and medium both render as the normal
 * style, and bold renders as bold.
 */
package com.pelvonia.hawking.model.property

import android.graphics.Typeface

enum class FontWeightProperty {
    light,
    medium,
    bold
}

@Suppress("unused")
fun FontWeightProperty.typeFace(): Int {
    return when (this) {
        FontWeightProperty.light, FontWeightProperty.medium -> Typeface.NORMAL
        FontWeightProperty.bold -> Typeface.BOLD
    }
}
