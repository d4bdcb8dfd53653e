package com.pelvonia.hawking.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewSliderBinding
import com.pelvonia.hawking.decorators.DecoratorHasColor
import kotlin.math.roundToInt

class SliderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener, DecoratorHasColor {

    enum class SliderType {
        VIEW, EDIT
    }

    interface Delegate {
        fun onStartSeeking()

        fun onValueChanged(value: Float)

        fun onStopSeeking()
    }



    companion object {
        private const val DEFAULT_MIN_VALUE = 1f
        private const val DEFAULT_MAX_VALUE = 5f
        private const val DEFAULT_STEP_VALUE = 1f
        private const val HIGHLIGHT_FONT_SCALE = 1.2f
        private const val SHORT_RANGE_MAX_STEPS = 4
    }

    override var decoratorColor: Int? = null
        set(value) {
            field = value
            updateLayout()
        }

    var delegate: Delegate? = null

    /**
     * The layout is inflated and attached during construction, so the listener is registered
     * before any progress event.
     */
    private val binding = ViewSliderBinding.inflate(LayoutInflater.from(context), this, true).apply {
        seekBar.setOnSeekBarChangeListener(this@SliderView)
    }

    /**
     * The setter restyles the labels. set() must run first, because updateLayout indexes labels.
     */
    private var value: Float = 0F
        set(value) {
            field = value
            updateLayout()
        }
    private var minValue = DEFAULT_MIN_VALUE
    private var maxValue = DEFAULT_MAX_VALUE
    private var isShortRange = false
    private val labels = ArrayList<TextView>()
    private var step = DEFAULT_STEP_VALUE

    fun updateValue(value: Float) {
        this.value = value
        updatePercentageByValue(value)
    }

    /**
     * Set slider's parameters for appearance and bounds.
     *
     * @param sliderType Allow to edit value(SliderType.EDIT) or not(SliderType.VIEW)
     * @param max Maximum value
     * @param maxLabel Text for end label
     * @param min Minimum value
     * @param minLabel Text for start label
     * @param step Step value
     */
    fun set(sliderType: SliderType, max: Float?, maxLabel: String?, min: Float?, minLabel: String?, step: Float?) {
        minValue = min ?: DEFAULT_MIN_VALUE
        maxValue = max ?: DEFAULT_MAX_VALUE
        this@SliderView.step = step ?: DEFAULT_STEP_VALUE

        binding.seekBar.isEnabled = sliderType == SliderType.EDIT
        binding.tvLabelStart.text = minLabel
        binding.tvLabelEnd.text = maxLabel

        binding.llLabels.removeAllViews()
        labels.clear()

        // These locals repeat the defaults applied above, so they equal the properties.
        val minValue: Float = min ?: DEFAULT_MIN_VALUE
        val maxValue = max ?: DEFAULT_MAX_VALUE
        val step = step ?: DEFAULT_STEP_VALUE

        // The step count is truncated. Example: min 1, max 5, step 1 gives 4, which is a short
        // range with labels 1, 2, 3, 4, 5.
        val iterations = ((maxValue - minValue) / step).toInt()
        isShortRange = (maxValue - minValue) / step <= SHORT_RANGE_MAX_STEPS

        // Create first label with value
        createLabel(minValue, true)

        if (isShortRange) {
            // If step does not divide the range evenly, the labels stop short and the last label
            // jumps to max. Example: 0..3.5 step 1 gives 0, 1, 2, 3.5.
            for (i in 1 until iterations) {
                createLabel(minValue + i * this.step, true)
            }
        } else {
            // Third label for middle number
            createLabel(this.maxValue, true)
        }

        // Create last label with value
        createLabel(this.maxValue, false)

        // update slider and labels with new values
        updateValue(this.minValue)
    }

    private fun updateLayout() {
        if (isShortRange) {
            val valueText = textFromValue(value)
            // A value that formats differently from every label highlights none.
            labels.forEach { it.toggleHighlight(it.text == valueText) }
        } else {
            // A long range always has exactly three labels, built by set().
            labels[1].text = textFromValue(value)
            labels[1].toggleHighlight(true)
            labels[0].toggleHighlight(false)
            labels[2].toggleHighlight(false)
        }
    }

    private fun TextView.toggleHighlight(highlight: Boolean) {
        val scale = if (highlight) HIGHLIGHT_FONT_SCALE else 1f
        this.typeface = if (highlight) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        this.scaleX  = scale
        this.scaleY  = scale
        this.setTextColor(decoratorColor ?: ContextCompat.getColor(this@SliderView.context, R.color.textColor))
    }

    /**
     * Whole numbers get no decimals, e.g. 3.0 shows as "3" and 2.5 as "2.5". The default locale
     * applies.
     */
    private fun textFromValue(value: Float) = if (value % 1 == 0.0f) {
        String.format("%.0f", value)
    } else {
        String.format("%.1f", value)
    }

    /**
     * Create label showing the given value, optionally followed by a space view
     *
     * @param value Number to display in label
     * @param addSpace true to add a space view after the label
     * @return TextView we created
     */
    private fun createLabel(value: Float, addSpace: Boolean): TextView {
        val tv = LayoutInflater.from(context).inflate(
            R.layout.field_slider_input_label, binding.llLabels, false
        ) as TextView
        tv.text = textFromValue(value)

        binding.llLabels.addView(tv)
        labels.add(tv)
        if (addSpace) {
            val space = LayoutInflater.from(context).inflate(
                R.layout.field_slider_input_label_space, binding.llLabels, false
            )
            binding.llLabels.addView(space)
        }
        return tv
    }

    private fun updateValueByPercentage(progress: Int) {
        // Maps progress 0..100 onto the range and snaps it to multiples of step counted from min,
        // never past max. Example: min 1, max 5, step 1, progress 60 gives 2.4 steps, which round
        // to 2, so the value is 3.
        value = ((((maxValue - minValue) * (progress / 100.0f)) / step).roundToInt() * step + minValue)
            .coerceAtMost(maxValue)

        delegate?.onValueChanged(value)
    }

    private fun updatePercentageByValue(value: Float) {
        // If min equals max the result is NaN, and toInt() gives 0.
        binding.seekBar.progress = percentageFrom(value).toInt()
    }

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter
     * to distinguish user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range min..max where min
     * and max were set by [ProgressBar.setMin] and
     * [ProgressBar.setMax], respectively. (The default values for
     * min is 0 and max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic progress updates from updatePercentageByValue do not feed back into the
        // value.
        if (fromUser) {
            updateValueByPercentage(progress)
        }
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this
     * to disable advancing the seekbar.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        delegate?.onStartSeeking()
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this
     * to re-enable advancing the seekbar.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // After a drag the thumb snaps to the stepped value.
        updatePercentageByValue(value)
        delegate?.onStopSeeking()
    }

    private fun percentageFrom(value: Float): Float {
        return (value - minValue) / (maxValue - minValue) * 100
    }
}
