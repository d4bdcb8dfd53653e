/*
 * Shows an ink toolbar where the user switches between a pen and an eraser and picks color and
 * width options for whichever is active. `initialize` has to run first. It stores the delegate and
 * the shared `Ink.State`, seeds both tools from the initial brushes and activates the initial
 * type, because `activeToolType`, `delegate` and `inkState` are lateinit and are read by clicks,
 * option picks and detach. Tool-button taps go through `activateTool`, which either switches tools
 * and notifies the delegate or toggles the option panels. Option picks come back through
 * `onToolOptionSelected` and are applied to the active tool.
 */
package com.pelvonia.hawking.fragments.ink.views

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.databinding.ViewInkBrushToolbarBinding
import com.pelvonia.hawking.fragments.ink.models.ColorInkToolOption
import com.pelvonia.hawking.fragments.ink.models.EraserInkTool
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.fragments.ink.models.Ink.BrushType.ERASER
import com.pelvonia.hawking.fragments.ink.models.Ink.BrushType.PEN
import com.pelvonia.hawking.fragments.ink.models.InkBrush
import com.pelvonia.hawking.fragments.ink.models.InkColor
import com.pelvonia.hawking.fragments.ink.models.InkTool
import com.pelvonia.hawking.fragments.ink.models.InkToolOption
import com.pelvonia.hawking.fragments.ink.models.InkWidth
import com.pelvonia.hawking.fragments.ink.models.PenInkTool
import com.pelvonia.hawking.fragments.ink.models.WidthInkToolOption
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.util.visible
import com.pelvonia.synkron.util.PublishSubject

class InkBrushToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), InkToolOptions.Delegate {
    /**
     * Receives tool switches and option changes; `onToolUpdated` gets the tool object after the
     * option has been applied to it.
     */
    interface Delegate {
        fun onToolTypeChanged(type: Ink.BrushType)
        fun onToolUpdated(type: Ink.BrushType, inkTool: InkTool)
    }

    companion object {
        private const val ACTIVE_TOOL_ALPHA = 1f
        private const val INACTIVE_TOOL_ALPHA = 0.5f
    }

    private val penTool = PenInkTool()
    private val eraserTool = EraserInkTool()

    private lateinit var activeToolType: Ink.BrushType
    private lateinit var delegate: Delegate
    private lateinit var inkState: Ink.State

    /**
     * While drawing is true, the toolbar stops being focusable and both tool buttons stop taking
     * clicks; a null value changes nothing.
     */
    private val isDrawingSubscriber = object : PublishSubject.Subscriber<Boolean> {
        override fun didChange(newValue: Boolean?) {
            newValue?.let {
                val shouldControllersBeFocusable = !it
                isFocusable = shouldControllersBeFocusable
                isFocusableInTouchMode = shouldControllersBeFocusable

                // Disable tool selection buttons while drawing
                binding.ibInkPenTool.isClickable = shouldControllersBeFocusable
                binding.ibInkEraserTool.isClickable = shouldControllersBeFocusable
            }
        }
    }

    private val binding = ViewInkBrushToolbarBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Maps the current type to one of two long-lived tool instances, so each tool keeps its
     * settings when the user switches back and forth.
     */
    private val activeTool: InkTool
        get() = when (activeToolType) {
            PEN -> penTool
            ERASER -> eraserTool
        }

    init {
        layoutTransition = LayoutTransition()

        isFocusable = true
        isFocusableInTouchMode = true
        // Keeps focus on the toolbar itself, so `onFocusChanged` fires when focus leaves the whole
        // toolbar rather than when it moves between children.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS

        binding.ibInkPenTool.setSingleClickListener { _ -> activateBrush() }
        binding.ibInkEraserTool.setSingleClickListener { _ -> activateEraser() }

        binding.vInkColorOptions.initialize(
            InkColor.ALL.map { ColorInkToolOption(it) },
            this@InkBrushToolbar
        )
        binding.vInkWidthOptions.initialize(
            InkWidth.values().map { WidthInkToolOption(it) },
            this@InkBrushToolbar
        )
    }

    override fun onToolOptionSelected(toolOption: InkToolOption<*>) {
        // Only the pen has a colored tip, so a color pick made while the eraser is active does not
        // repaint it.
        if (activeToolType == PEN && toolOption is ColorInkToolOption) {
            binding.vInkPenColoredTip.tipColor = toolOption.value.color
        }

        activeTool.update(toolOption)
        delegate.onToolUpdated(activeToolType, activeTool)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Losing focus, for example after a touch elsewhere, closes both option panels; the
        // separator is left as it is.
        if (!gainFocus) {
            binding.vInkColorOptions.visible = false
            binding.vInkWidthOptions.visible = false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch in the toolbar, including on child views, first takes focus so that a later
        // focus loss can close the panels; the event is still dispatched normally.
        requestFocus()
        return super.onInterceptTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        inkState.isDrawing.unSubscribe(isDrawingSubscriber)
    }

    fun initialize(
        delegate: Delegate,
        inkState: Ink.State,
        initialType: Ink.BrushType,
        initialBrushes: Map<Ink.BrushType, InkBrush>
    ) {
        this.delegate = delegate
        this.inkState = inkState
        inkState.isDrawing.subscribe(isDrawingSubscriber)

        // This must be set before `activateBrush` or `activateEraser` runs, because `activateTool`
        // reads it; passing true for initial activation keeps the equal type from being treated as
        // a repeat tap.
        activeToolType = initialType

        initialBrushes.forEach {
            when (it.key) {
                PEN -> {
                    binding.vInkPenColoredTip.tipColor = it.value.color.color
                    penTool.update(it.value)
                }
                ERASER -> {
                    eraserTool.update(it.value)
                }
            }
        }

        when (activeToolType) {
            PEN -> activateBrush(true)
            ERASER -> activateEraser(true)
        }
    }

    private fun activateBrush(initialActivate: Boolean = false) {
        binding.ibInkEraserTool.alpha = INACTIVE_TOOL_ALPHA

        binding.ibInkPenTool.alpha = ACTIVE_TOOL_ALPHA
        binding.vInkPenColoredTip.alpha = ACTIVE_TOOL_ALPHA

        activateTool(PEN, initialActivate)
    }

    private fun activateEraser(initialActivate: Boolean = false) {
        binding.ibInkEraserTool.alpha = ACTIVE_TOOL_ALPHA

        binding.ibInkPenTool.alpha = INACTIVE_TOOL_ALPHA
        binding.vInkPenColoredTip.alpha = INACTIVE_TOOL_ALPHA

        activateTool(ERASER, initialActivate)
    }

    private fun activateTool(type: Ink.BrushType, initialActivate: Boolean) {
        // Tapping the eraser while the pen is active gives true (switch tools). Tapping the pen
        // while the pen is active gives false (toggle panels). Initial activation always gives
        // true.
        val shouldNotifyDelegate = !(activeToolType == type && !initialActivate)
        // Captured before the type changes, so it describes the panels as they were for the
        // previous tool.
        val optionsAreVisible = binding.vInkColorOptions.visible || binding.vInkWidthOptions.visible

        activeToolType = type

        val updateOptionVisibility = {
            val hasColorOption = activeTool.hasOption(InkToolOption.Type.COLOR)
            val hasWidthOption = activeTool.hasOption(InkToolOption.Type.WIDTH)

            binding.vInkColorOptions.visible = hasColorOption
            binding.vInkWidthOptions.visible = hasWidthOption
            binding.vToolOptionsSeparator.visible = hasColorOption && hasWidthOption
        }

        when {
            shouldNotifyDelegate -> {
                // Open panels are refitted to the new tool's options; closed panels stay closed.
                if (optionsAreVisible) {
                    updateOptionVisibility()
                }

                binding.vInkColorOptions.setActiveOptionFromTool(activeTool)
                binding.vInkWidthOptions.setActiveOptionFromTool(activeTool)

                // The initial activation syncs the UI without reporting a change to the delegate.
                if (!initialActivate) {
                    delegate.onToolTypeChanged(type)
                }
            }
            // A repeat tap on the active tool while the panels are closed opens the panels that
            // tool supports.
            !optionsAreVisible -> updateOptionVisibility()
            else -> {
                // A repeat tap while any panel is open closes all panels and the separator.
                binding.vInkColorOptions.visible = false
                binding.vInkWidthOptions.visible = false
                binding.vToolOptionsSeparator.visible = false
            }
        }
    }
}
