/*
 * Hosts an ink or signature editor fragment, chosen by action mode, and returns the drawn image to
 * the caller. presentForResult packs the tag, mode, timestamp flag and optional brush config, size
 * and background path into the intent. onCreate reads them back, rejects a missing tag or mode,
 * copies the optional values into fragment arguments and adds the fragment once. The fragment
 * reports back through Delegate: onDiscard ends with RESULT_CANCELED, while onSave writes the
 * bitmap to a JPEG temp file off the main thread and returns its path, the tag and the brush
 * config.
 */
package com.pelvonia.hawking.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ActivityInkEditorBinding
import com.pelvonia.hawking.fragments.AbstractInkEditorFragment
import com.pelvonia.hawking.fragments.InkEditorFragment
import com.pelvonia.hawking.fragments.SignatureEditorFragment
import com.pelvonia.hawking.fragments.ink.models.InkBrushConfig
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.enableUserInteractions
import com.pelvonia.hawking.util.setVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class InkEditorActivity : HawkingActivity(), AbstractInkEditorFragment.Delegate {

    private lateinit var binding: ActivityInkEditorBinding
    private lateinit var mode: InkEditorActivity.ActionMode
    private lateinit var tag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInkEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tag and mode are read on every creation, including recreation, because onSave needs the
        // tag; a missing value throws and the activity fails to start.
        tag = getActivityParam(EXTRA_INK_EDITOR_TAG) as String?
            ?: throw IllegalArgumentException("Ink tag is not set")

        mode = getActivityParam(EXTRA_ACTION_MODE) as ActionMode?
            ?: throw IllegalArgumentException("Action mode is not set")

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it along with its arguments.
        if (savedInstanceState == null) {
            val fragmentArguments = Bundle()

            // The size arrives as Size.toString(), so Size(1200, 600) reaches the fragment
            // unchanged as "1200x600".
            getActivityParam<String>(EXTRA_INK_SIZE)?.let {
                fragmentArguments.putString("size", it as String)
            }

            getActivityParam<String>(EXTRA_INK_BACKGROUND_PATH)?.let {
                fragmentArguments.putString("background_path", it as String)
            }

            getActivityParam<InkBrushConfig>(EXTRA_INK_BRUSH_CONFIG)?.let {
                fragmentArguments.putParcelable("brush_config", it as InkBrushConfig)
            }

            // presentForResult always writes this flag, defaulting to false, so the fragment
            // normally receives it.
            getActivityParam<Boolean>(EXTRA_TIMESTAMP)?.let {
                fragmentArguments.putBoolean("timestamp_config", it as Boolean)
            }

            val chosenFragment = when (mode) {
                ActionMode.MODE_INK -> {
                    InkEditorFragment()
                }
                ActionMode.MODE_SIGNATURE -> {
                    SignatureEditorFragment()
                }
            }
            chosenFragment.arguments = fragmentArguments

            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .add(R.id.flInkEditorContainer, chosenFragment as Fragment)
                .commitNow()

            // On non-tablets, ink mode pins the orientation and ignores the sensor; signature mode
            // and tablets keep their rotation.
            if (resources.getBoolean(R.bool.isTablet).not()) {
                if (mode == ActionMode.MODE_INK) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                }
            }
        }
    }

    /**
     * Every back press asks first; only the discard button calls super, which finishes without
     * setting a result, so the caller sees RESULT_CANCELED. The stay button just closes the
     * dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(R.string.ink_editor_discard_changes_confirm_title)
            .setMessage(R.string.ink_editor_discard_changes_confirm_message)
            .setPositiveButton(R.string.discard_changes_action) { _, _ ->
                super.onBackPressed()
            }
            .setNegativeButton(R.string.stay_action) { _, _ ->

            }
            .show()
    }

    override fun onDiscard() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The loading card and disabled interactions stop further edits or a second save while the
     * file is written.
     */
    override fun onSave(bitmap: Bitmap, brushConfig: InkBrushConfig?) {
        binding.vLoadingCard.setVisible(true)

        disableUserInteractions()

        // Lock the current orientation while saving
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // The work runs in lifecycleScope, so if the activity is destroyed before the write
        // finishes, no result is set.
        lifecycleScope.launch {
            val tempFile = withContext(Dispatchers.IO) {
                val file = File.createTempFile("ink", ".jpeg")
                file.outputStream()
                    .buffered()
                    .use {
                        // JPEG at quality 75 has no alpha channel; the bitmap is recycled right
                        // after, so the fragment must not draw it again.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it)
                    }
                // When not needed anymore
                bitmap.recycle()
                return@withContext file
            }

            // The brush config may be null when the fragment supplies none.
            val result = Intent()
            result.putExtra(EXTRA_OUT_INK_IMAGE_PATH, tempFile.absolutePath)
            result.putExtra(EXTRA_OUT_INK_EDITOR_TAG, tag)
            result.putExtra(EXTRA_OUT_INK_BRUSH_CONFIG, brushConfig)

            setResult(Activity.RESULT_OK, result)
            // Interactions are re-enabled before finishing because the loading state was set up in
            // onSave.
            enableUserInteractions()
            finish()
        }
    }

    override fun isLandscapeAllowedScreen(): Boolean {
        return true
    }

    override fun lightStatusBar(): Boolean {
        return false
    }

    enum class ActionMode {
        MODE_INK, MODE_SIGNATURE
    }

    companion object {
        /**
         * Callers match this code in their onActivityResult.
         */
        const val REQUEST_CODE_INK = 0x61

        // Outputs
        const val EXTRA_OUT_INK_IMAGE_PATH = "imagePath"
        /**
         * The output keys reuse the same strings as the input keys for the tag and brush config.
         */
        const val EXTRA_OUT_INK_EDITOR_TAG = "editorTag"
        const val EXTRA_OUT_INK_BRUSH_CONFIG = "brushConfig"

        // Inputs
        private const val EXTRA_INK_EDITOR_TAG = "editorTag"
        private const val EXTRA_INK_BRUSH_CONFIG = "brushConfig"
        private const val EXTRA_INK_SIZE = "inkSize"
        private const val EXTRA_INK_BACKGROUND_PATH = "backgroundPath"
        private const val EXTRA_ACTION_MODE = "actionMode"
        private const val EXTRA_TIMESTAMP = "timestamp"

        /**
         * A 2:1 canvas, 1200 wide and 600 high.
         */
        val signatureCanvasSize = Size(1200, 600)

        /**
         *
         * @param size ink canvas size passed to the editor as a string; null if unknown.
         */
        fun presentForResult(
            fragment: Fragment,
            actionMode: InkEditorActivity.ActionMode,
            tag: String,
            brushConfig: InkBrushConfig? = null,
            size: Size? = null,
            backgroundPath: String? = null,
            timestamp: Boolean = false
        ) {
            // The enum mode is stored as a Serializable extra; optional values are added only when
            // non-null, so the matching let blocks in onCreate skip them.
            val intent = Intent(fragment.requireContext(), InkEditorActivity::class.java)
            intent.putExtra(EXTRA_INK_EDITOR_TAG, tag)
            intent.putExtra(EXTRA_ACTION_MODE, actionMode)
            intent.putExtra(EXTRA_TIMESTAMP, timestamp)

            if (brushConfig != null) {
                intent.putExtra(EXTRA_INK_BRUSH_CONFIG, brushConfig)
            }

            if (size != null) {
                intent.putExtra(EXTRA_INK_SIZE, size.toString())
            }

            if (backgroundPath != null) {
                intent.putExtra(EXTRA_INK_BACKGROUND_PATH, backgroundPath)
            }

            // Starting from the fragment delivers the result to that fragment's onActivityResult
            // with REQUEST_CODE_INK.
            fragment.startActivityForResult(intent, REQUEST_CODE_INK)
        }

    }
}
