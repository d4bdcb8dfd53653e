/*
 * An autocomplete text field that shows a clear icon at its right edge while it has focus and
 * holds text, and empties the field when that icon is tapped. Text and focus callbacks feed
 * animateClearIconVisibility, which starts one of two alpha animators. The fade-in attaches the
 * icon when it starts, the fade-out removes it when it ends, and every frame sets the shared
 * icon's alpha. isClearIconVisible tracks the target state, so it changes at once while the
 * drawable follows the animation.
 */
package com.pelvonia.hawking.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.DrawablePosition
import com.pelvonia.hawking.util.dpToPx
import com.pelvonia.hawking.util.setCompoundDrawable
import kotlin.math.floor

class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle)
    : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr)
{
    private val iconFadeInAnim: ValueAnimator
    private val iconFadeOutAnim: ValueAnimator
    private var isClearIconVisible = false
    /**
     * Built on first use and mutated so alpha changes stay on this instance rather than in shared
     * drawable state; its bounds are a square one line height wide.
     */
    private val clearTextIcon: Drawable by lazy {
        context.getDrawable(R.drawable.ic_clear_text)!!.mutate().also {
            it.setBounds(0, 0, lineHeight, lineHeight)
        }
    }

    companion object {
        /**
         * Length of each fade in milliseconds.
         */
        private const val ANIMATION_FADE_DURATION = 100
    }

    init {
        iconFadeInAnim = getAlphaAnimator(0f, 1f)
        // The icon is attached when the fade-in starts, so every frame of the fade is drawn.
        iconFadeInAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                setClearIconVisible(true)
            }
        })

        iconFadeOutAnim = getAlphaAnimator(1f, 0f)
        // The icon stays attached until the fade-out ends, and only then is removed.
        iconFadeOutAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setClearIconVisible(false)
            }
        })

        compoundDrawablePadding = 5.dpToPx(context)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        animateClearIconVisibility(hasFocus(), text)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (isTemporarilyDetached) {
            // While temporarily detached, leave the clear icon state untouched
            // and only pass the focus change on.
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
            return
        }

        animateClearIconVisibility(focused, text)
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        if (event == null)
            return false;

        // A touch released over the shown clear icon clears the text
        when (event.action) {
            // The right compound drawable lies inside totalPaddingRight, so a release at or right
            // of that edge counts as tapping the icon, but only while the icon is shown.
            MotionEvent.ACTION_UP -> if (isClearIconVisible && event.x >= width - totalPaddingRight) {
                // Clearing the text calls onTextChanged with no text, which fades the icon out.
                text = null
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    private fun animateClearIconVisibility(hasFocus: Boolean, editable: CharSequence?)
    {
        if (!getAnimatorsInitialized()) {
            return
        }

        // The icon needs both focus and non-empty text; null text counts as empty.
        if (hasFocus && editable?.isNotEmpty() == true) {
            // The fade-in only starts when the icon is not already shown, so typing more
            // characters does not replay it.
            if (!isClearIconVisible) {
                iconFadeOutAnim.cancel()
                iconFadeInAnim.start()
                isClearIconVisible = true
            }
        }
        else {
            // Any other case restarts the fade-out, even when the icon is already hidden.
            iconFadeInAnim.cancel()
            iconFadeOutAnim.start()
            isClearIconVisible = false
        }
    }

    private fun setClearIconVisible(visible: Boolean)
    {
        if (visible)
            setCompoundDrawable(DrawablePosition.RIGHT, clearTextIcon)
        else
            setCompoundDrawable(DrawablePosition.RIGHT, null)
    }

    private fun getAlphaAnimator(vararg values: Float): ValueAnimator
    {
        return ValueAnimator.ofFloat(*values).apply {
            interpolator = LinearInterpolator()
            duration = ANIMATION_FADE_DURATION.toLong()
            addUpdateListener {
                // Maps the animated fraction to a 0..255 alpha: 0.5 gives floor(127.5) = 127, and
                // any value at or above 1 gives exactly 255.
                val value = (it.animatedValue as Float).toDouble()
                val alpha = if (value >= 1)
                    255
                else
                    floor(value * 255).toInt()
                clearTextIcon.alpha = alpha
            }
        }
    }

    // Text callbacks can arrive from the superclass constructor before the animators exist
    private fun getAnimatorsInitialized(): Boolean {
        return iconFadeInAnim != null && iconFadeOutAnim != null
    }
}
