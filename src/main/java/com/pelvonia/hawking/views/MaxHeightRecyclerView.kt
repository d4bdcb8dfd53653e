/*
 * RecyclerView that measures no taller than a maxHeight attribute, which the XML must supply.
 * onMeasure swaps the parent's height spec for an AT_MOST spec of that size.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.core.content.res.getDimensionPixelSizeOrThrow
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R

internal class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {


    private val maxHeight: Int

    init {
        val styledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightRecyclerView
        )
        // Inflation fails if the attribute is missing, since the OrThrow variant throws instead of
        // falling back to a default.
        maxHeight =
            styledAttributes.getDimensionPixelSizeOrThrow(0)

        styledAttributes.recycle()
    }

    // Limits the measured height to maxHeight
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's height spec is ignored. For example, with maxHeight 300 px and an exact 500
        // px spec from the parent, the list still measures at most 300 px.
        val customHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, customHeightSpec)
    }


}
