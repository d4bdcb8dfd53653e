/*
 * Named height steps, each holding an integer resource id whose value is read as sp and converted
 * to pixels for a context.
 */
package com.pelvonia.hawking.model.property

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.spToPx

enum class HeightProperty(
    private val spHeight: Int
) {
    smallest(R.integer.height_smallest),
    smaller(R.integer.height_smaller),
    small(R.integer.height_small),
    medium(R.integer.height_medium),
    large(R.integer.height_large),
    larger(R.integer.height_larger),
    largest(R.integer.height_largest);

    fun height(context: Context): Int {
        // The resource integer is treated as sp, so the pixel result depends on the device's font
        // scale and density.
        return context.resources.getInteger(spHeight).spToPx(context)
    }
}
