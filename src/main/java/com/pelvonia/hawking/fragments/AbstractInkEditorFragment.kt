package com.pelvonia.hawking.fragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.google.common.base.Preconditions.checkState
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.ink.models.Ink
import com.pelvonia.hawking.fragments.ink.models.InkBrushConfig
import com.pelvonia.hawking.fragments.ink.views.InkCanvas
import com.pelvonia.synkron.util.BitmapUtil
import com.pelvonia.synkron.util.fitIntoSize
import java.io.File
import java.lang.ref.WeakReference

/// Abstract class intended to be used for [Fragment] that presents a full-screen view that "uses" [InkCanvas].
/// "Full-screen" feel is intended to provide a background screenshot, see [AbstractInkEditorFragment.background].
/// Use [AbstractInkEditorFragment.Delegate] to listen to the resulting image.
@Suppress("PropertyName")
abstract class AbstractInkEditorFragment : Fragment() {

    /// Notified when the user saves or discards the ink
    interface Delegate {
        /// User decided to save the current [ink]
        /// Provide a [bitmap] of the current ink
        fun onSave(bitmap: Bitmap, brushConfig: InkBrushConfig?)

        /// User decided to discard the ink
        fun onDiscard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance across configuration changes, so the already built ink survives and
        // setupUI reuses it instead of building a new one.
        retainInstance = true
    }

    /// An optional weak reference of [Delegate].
    /// Attempt to set the delegate if the interface has been implemented; but it is not mandatory.
    private var delegate = WeakReference<Delegate>(null)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Delegate) {
            // Only a host context that implements Delegate is picked up. The weak reference does
            // not keep the host alive; if it is gone, save and discard fail their state check.
            delegate = WeakReference(context)
        }
    }

    /// Size of the canvas
    /// A null value is possible
    protected var size: Size? = null

    /// A background bitmap
    /// A null value is possible
    protected var background: Bitmap? = null

    /// Customize brush tool type and attributes
    protected var brushConfig: InkBrushConfig? = null

    /// The class stickily pairs to a drawable canvas, this provides the actual pixel manipulations
    protected lateinit var ink: Ink

    /// Create view, this must be provided by implementors
    abstract fun createView(): View

    /// Create the resulting [Bitmap] of the ink
    abstract fun createImage(): Bitmap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Use the view provided by implementors
        return createView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupUI, because Ink is built from the size, background and brushConfig
        // read here.
        fetchArguments()
        setupUI(view)
    }

    // Public APIs and overrides

    /// Called after all required properties has been initialized
    @CallSuper
    protected open fun setupUI(view: View) {
        // Ink is initialized once per Fragment
        if (!::ink.isInitialized) {
            // On a retained instance, arguments read later do not change this ink.
            ink = Ink(resources, brushConfig, size, background)
        }
        view.findViewById<InkCanvas>(R.id.vCanvas)!!.ink = ink
    }


    /// This is where the arguments are read
    /// Optionally fit a preset background into [size]
    /// Background path can be null, size can be null while background is not
    /// Optionally provide a brush property
    @CallSuper
    protected open fun fetchArguments() {
        val bundle = requireArguments()

        // Size.parseSize expects "WxH" or "W*H", e.g. "800x600", and throws on anything else.
        size = bundle.getString(ARG_SIZE)?.run { Size.parseSize(this) }
        background = bundle.getString(ARG_BACKGROUND_PATH)?.run read@{
            // Bytes that fail to decode give a null background rather than an error.
            val bitmap = BitmapUtil.decodeByteArray(File(this).readBytes())
                    ?: return@read null
            // Uses the size parsed just above, so that line must stay first. With no size, the
            // bitmap keeps its own dimensions.
            size
                    ?.run { bitmap.fitIntoSize(width, height) }
                    ?: bitmap
        }
        brushConfig = bundle.getParcelable(ARG_BRUSH_CONFIG)
    }

    /// Triggers a notification to [Delegate]
    protected fun save() {
        // Throws IllegalStateException when no delegate is set, so a save is never dropped
        // silently.
        checkState(delegate.get() != null, "Did you forget to set delegate?")
        // Reports the brush config held by ink, which can differ from the one read from arguments.
        delegate.get()?.onSave(createImage(), ink.brushConfig)
    }


    /// Triggers a notification to [Delegate]
    protected fun discard() {
        checkState(delegate.get() != null, "Did you forget to set delegate?")
        delegate.get()?.onDiscard()
    }

    // Constants

    companion object {
        const val ARG_SIZE: String = "size"
        const val ARG_BACKGROUND_PATH: String = "background_path"
        const val ARG_BRUSH_CONFIG = "brush_config"

        const val TIMESTAMP_CONFIG = "timestamp_config"
    }
}
