/*
 * Shows a row of clear, undo, redo and close buttons and passes taps to a Delegate. The view
 * learns from an Ink.State when each button may be used: initialize subscribes to four Boolean
 * streams, and onDetachedFromWindow unsubscribes from them. Each update writes into buttonStates,
 * and every click listener checks that map before it calls the delegate. Undo, redo and clear
 * updates also dim or restore their button, while drawing updates block buttons without changing
 * how they look. Because delegate and inkState are lateinit, initialize must run before the view
 * is detached.
 */
package com.pelvonia.hawking.fragments.ink.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewInkMenuBinding
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.util.PublishSubject

class InkMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Receives the user's chosen action; save and discard arrive only through the close button's
     * confirmation dialog.
     */
    interface Delegate {
        fun onClearClicked()
        fun onUndoClicked()
        fun onRedoClicked()
        fun onSaveClicked()
        fun onDiscardClicked()
    }

    private val isUndoableSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            newValue?.let { setInteractive(binding.ibUndo, it) }

        }
    }
    private val isRedoableSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            newValue?.let { setInteractive(binding.ibRedo, it) }
        }
    }
    private val isClearableSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            newValue?.let { setInteractive(binding.ibClear, it) }
        }
    }
    private val isDrawingSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            // When drawing ends, each edit button is unblocked only if its own state value is also
            // true. For example, isDrawing false with isUndoable true and isRedoable false leaves
            // undo active and redo blocked. A null state value counts as false, and close is
            // unblocked whenever drawing is false.
            newValue?.let {
                // While drawing, buttons are blocked without changing their appearance
                val isEnabled = !it
                setInteractive(binding.ibClear, isEnabled && inkState.isClearable.value == true, false)
                setInteractive(binding.ibUndo, isEnabled && inkState.isUndoable.value == true, false)
                setInteractive(binding.ibRedo, isEnabled && inkState.isRedoable.value == true, false)
                setInteractive(binding.ibClose, isEnabled, false)
            }
        }
    }

    companion object {
        private const val DISABLED_BUTTON_ALPHA = 0.5f
        private const val ENABLED_BUTTON_ALPHA = 1f
    }

    private val binding = ViewInkMenuBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Gate read by the click listeners, keyed by the button views themselves. The edit buttons
     * start blocked until their stream reports true, while close starts usable.
     */
    private val buttonStates = mutableMapOf<View, Boolean>(
            binding.ibClear to false,
            binding.ibUndo to false,
            binding.ibRedo to false,
            binding.ibClose to true
        )

    private lateinit var delegate: Delegate
    private lateinit var inkState: Ink.State

    init {
        binding.ibClear.setSingleClickListener {
            // A view missing from the map counts as blocked.
            if (buttonStates.getOrDefault(it, false)) {
                delegate.onClearClicked()
            }
        }
        binding.ibUndo.setSingleClickListener {
            if (buttonStates.getOrDefault(it, false)) {
                delegate.onUndoClicked()
            }
        }
        binding.ibRedo.setSingleClickListener {
            if (buttonStates.getOrDefault(it, false)) {
                delegate.onRedoClicked()
            }
        }
        // Close asks for confirmation first: save and discard each dismiss the dialog and then
        // call the delegate, while cancel only dismisses it.
        binding.ibClose.setSingleClickListener {
            if (buttonStates.getOrDefault(it, false)) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.ink_editor_confirm_save)
                    .setPositiveButton(R.string.save_action) { it, _ ->
                        it.dismiss()
                        delegate.onSaveClicked()
                    }
                    .setNegativeButton(R.string.discard_action) { it, _ ->
                        it.dismiss()
                        delegate.onDiscardClicked()
                    }
                    .setNeutralButton(R.string.general_cancel) { it, _ ->
                        it.dismiss()
                    }
                    .show()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Removes the four subscribers added in initialize. This throws if initialize was never
        // called, because inkState is still uninitialized.
        inkState.isClearable.unSubscribe(isClearableSubscriber)
        inkState.isUndoable.unSubscribe(isUndoableSubscriber)
        inkState.isRedoable.unSubscribe(isRedoableSubscriber)
        inkState.isDrawing.unSubscribe(isDrawingSubscriber)
    }

    fun initialize(delegate: Delegate, inkState: Ink.State) {
        // The fields are assigned before subscribing, because isDrawingSubscriber reads inkState
        // when it handles an update.
        this.delegate = delegate
        this.inkState = inkState

        inkState.isClearable.subscribe(isClearableSubscriber)
        inkState.isUndoable.subscribe(isUndoableSubscriber)
        inkState.isRedoable.subscribe(isRedoableSubscriber)
        inkState.isDrawing.subscribe(isDrawingSubscriber)
    }

    /**
     * Records whether taps go through. When visual is false the alpha is left untouched, so a
     * button dimmed earlier stays at 0.5 even while it is blocked for drawing.
     */
    private fun setInteractive(view: ImageButton, interactive: Boolean, visual: Boolean = true) {
        buttonStates[view] = interactive
        if (visual) {
            view.alpha = if (interactive) ENABLED_BUTTON_ALPHA else DISABLED_BUTTON_ALPHA
        }
    }
}
