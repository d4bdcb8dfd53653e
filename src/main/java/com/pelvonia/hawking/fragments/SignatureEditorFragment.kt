/*
 * Hosts the signature drawing screen: it sizes the zoom area to the ink's aspect ratio, moves the
 * signature menu in landscape, and draws an "X _ _ _" guide line under the signature. The menu
 * calls back into this fragment for clear, save and discard. When the image is exported, it is
 * stamped with the current time if the "timestamp_config" argument was true. The binding is
 * inflated in onCreate and must exist before createView or setupUI run.
 */
package com.pelvonia.hawking.fragments

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.FragmentSignatureEditorBinding
import com.pelvonia.hawking.fragments.signatures.SignatureMenu
import com.pelvonia.hawking.util.Screen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SignatureEditorFragment : AbstractInkEditorFragment(), SignatureMenu.Delegate {
  private lateinit var binding: FragmentSignatureEditorBinding

  /**
   * Whether exported images get a time stamp; read from the arguments in fetchArguments.
   */
  private var timestamp: Boolean = false

  override fun createView(): View = binding.root

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The binding is inflated here, so createView can return its root later.
    binding = FragmentSignatureEditorBinding.inflate(LayoutInflater.from(context))
  }

  override fun fetchArguments() {
    super.fetchArguments()
    // A missing key means no time stamp.
    timestamp = requireArguments().getBoolean("timestamp_config", false)
  }

  override fun setupUI(view: View) {
    // The zoom container is resized before the base setup runs.
    adjustZoomLayoutAspectRatio()
    super.setupUI(view)
    // Update the layout in landscape mode.
    if (requireActivity().resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
      // In landscape, the menu's top is pinned to the parent's top with a fixed margin; all other
      // constraints are kept as they are.
      binding.clZoomContainer.applySet {
        connect(
          R.id.vSignatureMenu,
          ConstraintSet.TOP,
          ConstraintSet.PARENT_ID,
          ConstraintSet.TOP,
          resources.getDimensionPixelSize(R.dimen.signature_menu_landscape_margin)
        )
      }
      binding.vSignatureMenu.setButtonsTint(ContextCompat.getColor(requireContext(), R.color.whiteOpacity40))
    }
    // This fragment is the menu's delegate, and the menu gets the ink state to watch.
    binding.vSignatureMenu.initialize(this, ink.state)
    updateXMarkLabel()
  }

  /**
   * Fits the zoom layout inside the screen less a margin on each side, keeping the ink's
   * width-to-height ratio; it does nothing while size is null.
   */
  private fun adjustZoomLayoutAspectRatio() {
    val size = size ?: return
    val screenWidth = Screen.width(requireContext())
    val screenHeight = Screen.height(requireContext())
    // Example: ink 1200x1200 on a 1080x1920 screen gives ratio 1.0 < 1.78, so the width is fitted;
    // with a 20px margin this gives 1040x1040.
    val (newWidth, newHeight) = if ((size.height.toFloat() / size.width) < screenHeight.toFloat() / screenWidth) {
      // Ink is relatively wider than the screen: fit to the screen width.
      val targetWidth = screenWidth - 2 * requireContext().resources.getDimensionPixelSize(R.dimen.field_signature_editor_zoom_layout_margin)
      val inkHeight = (size.height.toFloat() / size.width) * targetWidth
      Pair(targetWidth, inkHeight.toInt())
    } else {
      val targetHeight = screenHeight - 2 * requireContext().resources.getDimensionPixelSize(R.dimen.field_signature_editor_zoom_layout_margin)
      val inkWidth = (size.width.toFloat() / size.height) * targetHeight
      Pair(inkWidth.toInt(), targetHeight)
    }

    binding.zlZoomContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
      width = newWidth
      height = newHeight
    }
  }

  /**
   * Fills the label with enough " _" pairs to run past the screen width.
   */
  private fun updateXMarkLabel() {
    val dm = DisplayMetrics()
    activity?.windowManager?.defaultDisplay?.getMetrics(dm)
    val font = binding.tvXLabel.paint.textSize
    // Number of underscore segments needed to span the screen width.
    var remaining = dm.widthPixels / font
    var tempText = "X"

    while (remaining >= 0) {
      remaining -= 1
      tempText += " _"
    }

    binding.tvXLabel.text = tempText
  }

  override fun onClearClicked() {
    // Clearing asks for confirmation first; cancel does nothing.
    AlertDialog.Builder(requireContext())
      .setTitle(getString(R.string.ink_editor_confirm_clear_signature))
      .setPositiveButton(R.string.clear_action) { _, _ ->
        ink.clear()
      }
      .setNegativeButton(R.string.general_cancel) { _, _ -> }
      .show()
  }

  override fun onSaveClicked() {
    save()
  }

  override fun onDiscardClicked() {
    discard()
  }

  /**
   * Formats the current time with a fixed locale, so month names do not depend on the device
   * language, and passes null when stamps are off.
   */
  override fun createImage(): Bitmap {
    val timestampPattern = SimpleDateFormat(DATE_PATTERN, Locale.ROOT)
    val timestamp = if (timestamp) {
      timestampPattern.format(Date())
    } else {
      null
    }
    return ink.createImage(timestamp)
  }

  companion object {
    /**
     * Short month name, day, four-digit year, and 12-hour time with an am/pm marker.
     */
    const val DATE_PATTERN = "MMM d yyyy hh:mm:ss aaa"
  }
}

/**
 * Changes the constraints of the layout's children in [block] and applies them at once.
 */
private fun ConstraintLayout.applySet(block: ConstraintSet.() -> Unit) {
  // The current constraints are cloned first, so only what block changes differs when applied.
  ConstraintSet().also {
    it.clone(this)
    it.block()
    it.applyTo(this)
  }
}
