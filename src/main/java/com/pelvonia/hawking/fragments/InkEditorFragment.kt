/*
 * Concrete ink editor that supplies the view and image the base fragment asks for. It inflates a
 * generated binding in onCreate and hands its root to the base class as the fragment view. After
 * the base setupUI creates the ink model, it wires the brush toolbar and menu to that model, with
 * this fragment as their delegate. Their callbacks then forward to Ink for brush changes, undo,
 * redo and clearing, or to the base save and discard.
 */
package com.pelvonia.hawking.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.FragmentInkEditorBinding
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.fragments.ink.models.InkTool
import com.pelvonia.hawking.fragments.ink.views.InkBrushToolbar
import com.pelvonia.hawking.fragments.ink.views.InkMenu

/// Out of the box UI with default components provided by [AbstractInkEditorFragment]
class InkEditorFragment : AbstractInkEditorFragment(), InkBrushToolbar.Delegate, InkMenu.Delegate {

    /// Optionally statically bind the view to programmatically avoid boilerplate
    private lateinit var binding: FragmentInkEditorBinding

    override fun createView(): View = binding.root

    override fun createImage(): Bitmap = ink.createImage()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated here, with no parent, so the binding exists before createView runs from
        // onCreateView.
        binding = FragmentInkEditorBinding.inflate(LayoutInflater.from(context))
    }

    override fun setupUI(view: View) {
        // Must run first, since it initializes ink, which the next two lines read.
        super.setupUI(view)
        binding.vInkBrushToolbar.initialize(this, ink.state, ink.activeBrushType, ink.brushes)
        binding.vInkMenu.initialize(this, ink.state)
    }

    override fun onToolUpdated(type: Ink.BrushType, inkTool: InkTool) = ink.updateBrush(type, inkTool.createBrush())

    override fun onToolTypeChanged(type: Ink.BrushType) { ink.activeBrushType = type }

    /**
     * Clearing needs confirmation in a dialog; cancel does nothing.
     */
    override fun onClearClicked() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.ink_editor_confirm_clear_lines))
            .setPositiveButton(R.string.clear_action) { _, _ -> ink.clear() }
            .setNegativeButton(R.string.general_cancel) { _, _ -> }
            .show()
    }

    override fun onUndoClicked() = ink.undo()

    override fun onRedoClicked() = ink.redo()

    override fun onSaveClicked() = save()

    override fun onDiscardClicked() = discard()
}
