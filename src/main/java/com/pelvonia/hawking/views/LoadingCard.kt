/*
 * Card that inflates its loading layout into itself and, when the XML sets the LoadingCard string
 * attribute, shows that text as the loading message.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewLoadingCardBinding

internal class LoadingCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        val binding = ViewLoadingCardBinding.inflate(LayoutInflater.from(context), this)

        val styledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingCard
        )

        // Index 0 is the first attribute in the LoadingCard styleable. If it is unset, getString
        // returns null and the layout's own text stays.
        styledAttributes.getString(0)?.let { title ->
            binding.tvLoadingMessage.text = title
        }

        // The TypedArray must not be read after recycle.
        styledAttributes.recycle()
    }
}
