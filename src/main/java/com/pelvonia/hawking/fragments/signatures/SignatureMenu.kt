/*
 * Shows a bar with clear and close image buttons and passes their taps to a Delegate. initialize
 * must run before any tap, state change or detach, because it sets the lateinit delegate and
 * inkState and subscribes to the state's isClearable and isDrawing subjects. Detaching from the
 * window unsubscribes both. Both subscribers write into buttonStates, and the click listeners read
 * that map to decide whether a tap does anything. Close asks whether to save, discard or cancel.
 */
package com.pelvonia.hawking.fragments.signatures

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewSignatureMenuBinding
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.util.PublishSubject

class SignatureMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding =
        ViewSignatureMenuBinding.inflate(LayoutInflater.from(context), this)
    private lateinit var delegate: Delegate

    private lateinit var inkState: Ink.State

    /**
     * Until the subjects publish, clear is inert and close is active; a button missing from the
     * map counts as inert.
     */
    private val buttonStates: MutableMap<View, Boolean> = mutableMapOf(
        binding.ibClear to false,
        binding.ibClose to true
    )

    private val isClearableSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            newValue?.let {
                binding.ibClear.setInteractive(it)
            }
        }
    }

    private val isDrawingSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            // While drawing, both buttons turn inert. When drawing stops, close becomes active
            // again, and clear becomes active only if isClearable currently holds true.
            newValue?.let { isDrawing ->
                val isEmpty = !isDrawing
                // A null isClearable value counts as not clearable.
                val isClearableValue = inkState.isClearable.value as Boolean?
                // While drawing, buttons are blocked without changing their appearance
                binding.ibClear.setInteractive(isEmpty && isClearableValue == true, false)
                binding.ibClose.setInteractive(isEmpty, false)
            }
        }
    }

    init {
        with(binding) {
            ibClear.setSingleClickListener {
                // Taps are ignored while the button's recorded state is false, even though the
                // view itself stays enabled.
                if (buttonStates.getOrDefault(it, false)) {
                    delegate.onClearClicked()
                }
            }

            ibClose.setSingleClickListener {
                if (buttonStates.getOrDefault(it, false)) {
                    // Every dialog button dismisses the dialog, but only save and discard reach
                    // the delegate.
                    AlertDialog.Builder(context)
                        .setTitle(R.string.ink_editor_confirm_save)
                        .setPositiveButton(R.string.save_action) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            delegate.onSaveClicked()
                        }
                        .setNegativeButton(R.string.discard_action) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            delegate.onDiscardClicked()
                        }
                        .setNeutralButton(R.string.general_cancel) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        }.show()
                }
            }
        }
    }

    fun setButtonsTint(@ColorInt color: Int) {
        ImageViewCompat.setImageTintList(binding.ibClose, ColorStateList.valueOf(color))
        ImageViewCompat.setImageTintList(binding.ibClear, ColorStateList.valueOf(color))
    }

    /**
     * This relies on initialize having run, because inkState is lateinit.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        inkState.isClearable.unSubscribe(isClearableSubscriber)
        inkState.isDrawing.unSubscribe(isDrawingSubscriber)
    }

    /**
     * inkState is assigned before subscribing because isDrawingSubscriber reads inkState whenever
     * it is notified.
     */
    fun initialize(delegate: Delegate, inkState: Ink.State) {
        this.delegate = delegate
        this.inkState = inkState
        this.inkState.isClearable.subscribe(isClearableSubscriber)
        this.inkState.isDrawing.subscribe(isDrawingSubscriber)
    }

    /**
     * Records whether taps count and, when visual is true, sets alpha to 1.0 or 0.5. With visual
     * false the current look is kept, so a button can look usable while it is blocked.
     */
    private fun ImageButton.setInteractive(interactive: Boolean, visual: Boolean = true) {
        buttonStates[this] = interactive
        if (visual) {
            alpha = if (interactive) ENABLED_BUTTON_ALPHA else DISABLED_BUTTON_ALPHA
        }
    }

    interface Delegate {
        fun onClearClicked()
        fun onSaveClicked()
        fun onDiscardClicked()
    }

    companion object {
        private const val DISABLED_BUTTON_ALPHA = 0.5f
        private const val ENABLED_BUTTON_ALPHA = 1.0f
    }
}
