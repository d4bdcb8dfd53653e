/*
 * apply puts the stored width onto a brush. update reads the brush's width back into the option.
 */
package com.pelvonia.hawking.fragments.ink.models

class WidthInkToolOption(value: InkWidth) : InkToolOption<InkWidth>(value) {
    override val type = Type.WIDTH
    override fun apply(brush: InkBrush): InkBrush = brush.with(value)
    override fun update(brush: InkBrush) {
        value = brush.width
    }
}
