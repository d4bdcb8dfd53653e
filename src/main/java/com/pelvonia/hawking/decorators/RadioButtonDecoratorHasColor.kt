/*
 * Adapts an AppCompatRadioButton to DecoratorHasColor, and reading returns the current text color.
 * Setting null restores the segmented_text color state list rather than one fixed color, so the
 * state-dependent colors apply again.
 */
package com.pelvonia.hawking.decorators

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R

class RadioButtonDecoratorHasColor(private val radioButton: AppCompatRadioButton)
    : DecoratorHasColor {

    override var decoratorColor: Int?
        get() = radioButton.currentTextColor
        set(color) {
            if (color != null) radioButton.setTextColor(color)
            else radioButton.setTextColor(
                    ContextCompat.getColorStateList(radioButton.context,
                            R.color.segmented_text))
        }
}
