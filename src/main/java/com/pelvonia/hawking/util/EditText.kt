/*
 * Replaces one compound drawable and keeps the other three. It copies the current four, swaps one
 * slot and sets all four back.
 */
package com.pelvonia.hawking.util

import android.graphics.drawable.Drawable
import android.widget.EditText

fun EditText.setCompoundDrawable(position: DrawablePosition, drawable: Drawable?) {
    val drawables = compoundDrawables.copyOf()
    drawables[position.index] = drawable

    setCompoundDrawables(
        drawables[DrawablePosition.LEFT.index],
        drawables[DrawablePosition.TOP.index],
        drawables[DrawablePosition.RIGHT.index],
        drawables[DrawablePosition.BOTTOM.index]
    )
}
