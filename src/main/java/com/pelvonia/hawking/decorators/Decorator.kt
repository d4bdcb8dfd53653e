/*
 * Reads the color and background-color properties from a decorator definition and applies them to
 * views. Each property is evaluated against the context's PropertyContext, and a String result is
 * parsed with ColorUtil.safeParseColor. The resulting nullable color goes to a callback, which
 * either sets a text color through DecoratorHasColor or replaces the view background with a
 * ColorDrawable.
 */
package com.pelvonia.hawking.decorators

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.pelvonia.hawking.model.DecoratorDef
import com.pelvonia.hawking.model.DecoratorPropertyKey
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.util.ColorUtil

class Decorator(properties: Map<DecoratorPropertyKey, Any>) {

    constructor(decoratorDef: DecoratorDef) : this(decoratorDef.properties)

    private val color = properties.propertyForKey(DecoratorPropertyKey.color)
    private val backgroundColor = properties.propertyForKey(DecoratorPropertyKey.backgroundColor)

    fun decorate(
            hasColor: DecoratorHasColor,
            context: DecoratorContext,
            defaultColor: Int? = context.defaultTextColor
    ) {
        // A null parsed color falls back to defaultColor. A caller can pass null here so that the
        // target restores its own default.
        applyColor(color, context) { hasColor.decoratorColor = it ?: defaultColor }
    }

    fun decorateBackground(view: View, context: DecoratorContext) {
        applyColor(backgroundColor, context) {
            view.background = if (it == null) null else ColorDrawable(it)
        }
    }

    companion object {
        private fun applyColor(colorProperty: Property?, context: DecoratorContext,
                               block: (Int?) -> Unit) {
            // When the property is absent, the block is never called, so the target keeps whatever
            // color it already has. A non-String value reaches the block as null.
            colorProperty?.run {
                block((this.value(context.propertyContext) as? String)?.let {
                    ColorUtil.safeParseColor(it)
                })
            }
        }
    }
}
