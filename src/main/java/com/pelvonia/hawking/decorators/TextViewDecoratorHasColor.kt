/*
 * Adapts a TextView to DecoratorHasColor. Reading returns the current text color, and setting null
 * falls back to the textColor resource.
 */
package com.pelvonia.hawking.decorators

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R

class TextViewDecoratorHasColor(private val textView: TextView) : DecoratorHasColor {

    override var decoratorColor: Int?
        get() = textView.currentTextColor
        set(color) {
            textView.setTextColor(color
                    ?: ContextCompat.getColor(textView.context, R.color.textColor))
        }
}
