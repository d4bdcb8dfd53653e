package com.pelvonia.hawking.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.TitleDescriptionViewBinding
import com.pelvonia.hawking.decorators.DecoratorHasColor

class TitleDescriptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), DecoratorHasColor {
    companion object {
        const val MAX_LINES = 3
    }

    private val defaultTitleMinWidth by lazy {
        context.resources.getDimension(R.dimen.default_title_description_title_min_width)
    }

    private val defaultTitleFontSize by lazy {
        context.resources.getDimension(R.dimen.default_title_description_view_title_font_size)
    }

    private val defaultDescriptionFontSize by lazy {
        context.resources.getDimension(R.dimen.default_title_description_view_description_font_size)
    }

    private var titleSingleLine: Boolean = true

    private var color: Int = 0
    private var selectedColor: Int = 0

    data class Layout(val titleMinWidth: Float, val titleFontSize: Float, val descriptionFontSize: Float) {
        /**
         * Truncated to an int, so a titleFontSize of 50f gives 12, not 12.5.
         */
        val titleMargin = (0.25 * titleFontSize).toInt()
    }

    private val binding: TitleDescriptionViewBinding
    private var layout: Layout

    /*
     * API functions
     */

    fun set(title: String, description: String?) {
        binding.tvTitle.text = title
        binding.tvDescription.text = description
        invalidateLayout()
    }

    fun updateLayout(titleMinWidth: Float?, titleFontSize: Float?, descriptionFontSize: Float?) {
        // A null argument keeps the current value, so callers can change one field alone.
        layout = this.layout.copy(
            titleMinWidth = titleMinWidth ?: this.layout.titleMinWidth,
            titleFontSize = titleFontSize ?: this.layout.titleFontSize,
            descriptionFontSize = descriptionFontSize ?: this.layout.descriptionFontSize
        )
        invalidateLayout()
    }

    fun selected(isSelected: Boolean) {
        binding.tvTitle.setTextColor(if (isSelected) selectedColor else color)
        binding.tvDescription.setTextColor(if (isSelected) selectedColor else color)
    }

    private var descriptionSingleLine = false

    /*
    * Lifecycle
    */

    init {
        binding = TitleDescriptionViewBinding.inflate(LayoutInflater.from(context), this)

        context.obtainStyledAttributes(attrs, R.styleable.TitleDescriptionView).apply {
            // Only the value 1 turns single-line on; any other value or a missing attribute means
            // false.
            titleSingleLine = getInt(R.styleable.TitleDescriptionView_titleSingleLine, 0) == 1
            descriptionSingleLine = getInt(R.styleable.TitleDescriptionView_descriptionSingleLine, 0) == 1
            color = getColor(R.styleable.TitleDescriptionView_android_color,
                ContextCompat.getColor(context,R.color.titleDescriptionColorDefault))
            selectedColor = getColor(R.styleable.TitleDescriptionView_selectedColor,
                ContextCompat.getColor(context,R.color.titleDescriptionColorSelected))
            // layout must be set here, before updateFonts() reads it.
            layout = Layout(
                getDimension(R.styleable.TitleDescriptionView_titleMinWidth, defaultTitleMinWidth),
                getDimension(R.styleable.TitleDescriptionView_titleFontSize, defaultTitleFontSize),
                getDimension(R.styleable.TitleDescriptionView_descriptionFontSize, defaultDescriptionFontSize)
            )
                // The TypedArray must not be read after recycle().
                recycle()
        }

        binding.tvTitle.maxLines = if (titleSingleLine) 1 else MAX_LINES
        binding.tvDescription.maxLines = if (descriptionSingleLine) 1 else MAX_LINES

        // Always resize the fonts
        updateFonts()
    }

    /*
    * Layout and Placement
    */

    // Layout validation!
    private fun invalidateLayout() {
        updateFonts()

        // Wait until the window is drawn for the first time so we have some proper UI
        // sizes to compute layout. Once we compute the layout once, we remove the hook.
        binding.tvTitle.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Every invalidateLayout call adds a new listener, so each one removes itself
                // first and runs only once.
                binding.tvTitle.viewTreeObserver.removeOnPreDrawListener(this)

                // Now that the tree is ready to be drawn, we can compute the layout
                recomputeLayout()

                // Returning true lets the pending draw go ahead with the new padding.
                return true
            }
        })
    }

    private fun recomputeLayout() {
        // The description label needs to be offset to make space for the TextView, the title's height
        // and the margins
        val description = binding.tvDescription.text
        if (description.isEmpty()) {
            // If there is no description, simply keep the padding empty
            binding.tvDescription.setPadding(0, 0, 0, 0)
        } else {
            // If there is a description, compute the padding to offset the description label
            val padding = layout.titleMargin
            // This shifts the description past the title column. For example, a titleMinWidth of
            // 100 and a padding of 20 give a left padding of 120.
            binding.tvDescription.updatePadding(left = (layout.titleMinWidth + padding).toInt())

            // Now we should check the title's width. If it exceeds the minimum width, we should make
            // space for it since it will wrap.
            val bounds = Rect()
            val title = binding.tvTitle.text.toString()
            binding.tvTitle.paint.getTextBounds(title, 0, title.length, bounds)

            val titleWidth = bounds.right - bounds.left
            // This compares the measured text width in pixels against titleMinWidth.
            if (titleWidth > layout.titleMinWidth) {
                // Because the title is too large, we should make space for it
                val titlePadding = (padding * 0.5 + binding.tvTitle.height).toInt()
                binding.tvDescription.updatePadding(top = titlePadding)
            } else {
                // Otherwise we should just remove all the top padding we added
                binding.tvDescription.updatePadding(top = 0)
            }
        }
    }

    private fun updateFonts() {
        // Sizes are pixels, matching what getDimension returns.
        binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.titleFontSize)
        binding.tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.descriptionFontSize)
    }

    override var decoratorColor: Int? = null
        set(color) {
            field = color
            // A null color restores R.color.textColor, not the styled color, and only the title
            // changes. A later selected() call overrides this.
            binding.tvTitle.setTextColor(color ?: ContextCompat.getColor(context, R.color.textColor))
        }
}
