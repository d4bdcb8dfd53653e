/*
 * A bar that slides in at the top of a ConstraintLayout with an overlay behind it, offering a
 * primary action, an optional secondary action and a dismiss action on overlay taps. setupWith
 * must run first: it wires the overlay, stores the coroutine scope and builds two constraint sets
 * from the parent, starting hidden. set binds the callbacks before each showing. present and
 * dismiss animate between the two sets on the parent, so the bar must be a direct child of that
 * layout.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ConfirmBarBinding
import com.pelvonia.hawking.model.SceneButtonDef
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import kotlinx.coroutines.CoroutineScope

class ConfirmBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var leftAction: (() -> Unit)? = null
    private var rightAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    private var isVisible = false
    private lateinit var hiddenSet: ConstraintSet
    private lateinit var visibleSet: ConstraintSet
    private var binding: ConfirmBarBinding
    private lateinit var overlay: View
    private lateinit var scope: CoroutineScope

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        binding = ConfirmBarBinding.inflate(LayoutInflater.from(context), this)

        context.resources.getDimension(R.dimen.confirm_bar_padding).toInt().let {
            setPadding(it, it, it, it)
        }

        // Both actions are cleared before the chosen one runs, so one set call yields at most one
        // button action.
        binding.btnPrimary.setSingleClickListener {
            leftAction?.let {
                leftAction = null
                rightAction = null
                it.invoke()
            }
        }

        binding.btnSecondary.setSingleClickListener {
            rightAction?.let {
                rightAction = null
                leftAction = null
                it.invoke()
            }
        }

        // Consume clicks on the bar itself
        setOnClickListener {}
    }

    fun setupWith(view: View, overlay: View, scope: CoroutineScope) {
        this.overlay = overlay
        this.overlay.setSingleClickListener {
            // The dismiss action is not cleared, so each overlay tap calls it again.
            dismissAction?.invoke()
        }

        // The constraint sets are built only for a ConstraintLayout root, and present and dismiss
        // rely on them.
        if (view is ConstraintLayout) {
            setupHiddenSet(view, overlay)
            setupVisibleSet(view, overlay)
            hiddenSet.applyTo(view)
        }

        this.scope = scope
    }

    fun set(leftAction: () -> Unit, rightAction: Pair<SceneButtonDef, () -> Unit>?, dismissAction: () -> Unit) {
        if (rightAction == null) {
            binding.btnSecondary.setVisible(false)
        }
        else {
            binding.btnSecondary.setVisible(true)
            binding.btnSecondary.setSceneButtonDef(rightAction.first, scope)
            this.rightAction = rightAction.second
        }

        this.leftAction = leftAction
        this.dismissAction = dismissAction
    }

    fun present() {
        isVisible = true
        (parent as ConstraintLayout).run {
            TransitionManager.beginDelayedTransition(this)
            visibleSet.applyTo(this)
        }
    }

    fun dismiss(completion: (() -> Unit)?) {
        isVisible = false
        (parent as ConstraintLayout).run {
            TransitionManager.beginDelayedTransition(this)
            hiddenSet.applyTo(this)
            // The completion runs right after the new constraints are applied, not after the
            // transition finishes.
            completion?.invoke()
        }
    }

    private fun setupVisibleSet(rootView: ConstraintLayout, overlay: View) {
        visibleSet = ConstraintSet()
        visibleSet.clone(rootView)
        // Pinning the bar's top to the root's top shows it at the top edge.
        visibleSet.connect(id, ConstraintSet.TOP, rootView.id, ConstraintSet.TOP, 0)
        visibleSet.setVisibility(overlay.id, View.VISIBLE)
    }

    private fun setupHiddenSet(rootView: ConstraintLayout, overlay: View) {
        hiddenSet = ConstraintSet()
        // Cloning copies the root's current constraints, so the two sets differ only for the bar
        // and the overlay.
        hiddenSet.clone(rootView)
        // Pinning the bar's bottom to the root's top places it just above the visible area.
        hiddenSet.connect(id, ConstraintSet.BOTTOM, rootView.id, ConstraintSet.TOP, 0)
        hiddenSet.setVisibility(overlay.id, View.GONE)
    }

    /**
     * Returns the flag set by present and dismiss, not the view's actual visibility.
     */
    fun isVisible() = isVisible
}
