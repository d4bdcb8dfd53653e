/*
 * A submit button that swaps its label for a cancel control while an operation runs. start and
 * stop move the state between LOADING and PENDING, and each assignment to state re-runs
 * switchState to toggle which child is visible. A label click calls submitAction only while
 * pending, and a cancel click calls cancelAction only while loading, so taps in the other state
 * are ignored. The label text and a blue or white style are read from XML attributes at
 * construction.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.LoadingButtonBinding
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.views.LoadingButton.State.*

class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class State {
        PENDING, LOADING, ERROR
    }

    // The setter reapplies visibility on every assignment, including when the value is unchanged.
    private var state = State.PENDING
        set(value) {
            field = value
            switchState()
        }
    var text
        get() = binding.tvLoadingButtonLabel.text
        set(value) {binding.tvLoadingButtonLabel.text = value}

    // Assigned in setupUI from init; the text accessors read it, so text cannot be used before
    // that runs.
    private lateinit var binding : LoadingButtonBinding
    var submitAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null

    init {
        setupUI(context, attrs)
        attachListeners()
    }

    private fun setupUI(context: Context, attrs: AttributeSet?) {
        binding = LoadingButtonBinding.inflate(LayoutInflater.from(context), this)
        // The run block reads the attributes, recycles the typed array and returns the style int;
        // a missing text becomes empty, and a missing style becomes STYLE_WHITE.
        val style = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
            .run {
                text = getString(R.styleable.LoadingButton_text) ?: ""
                val loadingButtonStyle = getInt(R.styleable.LoadingButton_style, STYLE_WHITE)
                recycle()
                loadingButtonStyle
            }
        // Any value other than STYLE_BLUE (1), such as 0 or an unset attribute, gets the white
        // style.
        if(style == STYLE_BLUE) {
            applyBlueStyle()
        } else {
            applyWhiteStyle()
        }
    }

    fun start() {
        state = State.LOADING
    }

    fun stop() {
        state = State.PENDING
    }

    private fun applyBlueStyle() {
        binding.tvLoadingButtonLabel.setTextColor(context.getColor(android.R.color.white))
        binding.tvLoadingButtonLabel.background = context.getDrawable(R.drawable.start_application_button_blue)
    }

    private fun applyWhiteStyle() {
        binding.tvLoadingButtonLabel.setTextColor(context.getColor(R.color.colorAccent))
        binding.tvLoadingButtonLabel.background = context.getDrawable(R.drawable.start_application_button_white)
    }

    private fun attachListeners() {
        binding.tvLoadingButtonLabel.setSingleClickListener {
            if (state == PENDING) {submitAction?.invoke()}
        }
        binding.btnCancel.setSingleClickListener {
            if (state == LOADING) {cancelAction?.invoke()}
        }
    }

    // The when covers every enum constant, so adding a state requires a branch here.
    private fun switchState() {
        when (state) {
            PENDING -> switchToPending()
            LOADING -> switchToLoading()
            ERROR -> switchToError()
        }
    }

    private fun switchToLoading() {
        // Hiding the label also stops submit clicks while loading, on top of the state check.
        binding.tvLoadingButtonLabel.visibility = GONE
        binding.llCancelButton.visibility = VISIBLE
    }

    private fun  switchToPending() {
        binding.tvLoadingButtonLabel.visibility = VISIBLE
        binding.llCancelButton.visibility = GONE
    }

    private fun switchToError() {
        TODO()
    }

    companion object {
        const val STYLE_BLUE = 1
        const val STYLE_WHITE = 0
    }
}
