/*
 * A zoomable view that shows a bitmap decoded from a file, which is either passed in directly or
 * delivered by an AttachmentRetriever for an attachment in a collection. Decoding runs on the IO
 * dispatcher inside a main-thread coroutine scope, and the finished bitmap is set on the inner
 * image view. Detaching from the window disposes the current retriever and cancels pending
 * decodes. It then makes a fresh scope so the view can load again if it is reattached.
 */
package com.pelvonia.hawking.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewImageViewerBinding
import com.pelvonia.hawking.util.ZoomLayout
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.util.BitmapUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class ImageViewer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : ZoomLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent attaches the inflated layout as children of the zoom layout.
     */
    private val binding = ViewImageViewerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * A var because a cancelled scope cannot launch new coroutines, so it is replaced after each
     * cancel.
     */
    private var scope = MainScope()

    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            // Disposes the previous retriever before replacing it, so only the latest request
            // stays live; assigning null only disposes.
            field?.dispose()
            field = value
        }

    init {
        // The default colour is applied only when no background came from XML attributes or style.
        if (background == null) {
            setBackgroundColor(context.getColor(R.color.mediaViewerDefaultBackground))
        }
        binding.ivImageView.transitionName = TRANSITION_NAME
    }

    override fun onDetachedFromWindow() {
        attachmentRetriever = null
        scope.cancel()
        scope = MainScope()
        super.onDetachedFromWindow()
    }

    /**
     * Shown full screen by activity: a tap closes it, back through the shared-element transition.
     */
    fun init(activity: Activity) {
        setOnClickListener { activity.finishAfterTransition() }
    }

    fun loadImageFromAttachment(collection: Collection, attachmentId: GlobalId) {
        // The callback ignores its first argument and passes only the file on to setImage.
        attachmentRetriever = AttachmentRetriever(collection, attachmentId, { _, file -> setImage(file) })
    }

    fun loadImageFromFile(file: File) {
        setImage(file)
    }

    fun unloadImage(displayPlaceholder: Boolean = false) {
        if (displayPlaceholder) {
            binding.ivImageView.setImageResource(R.drawable.full_image_field_default)
        } else {
            binding.ivImageView.setImageDrawable(null)
        }
    }

    private fun setImage(file: File) {
        // Each call launches its own decode, so bitmaps are shown in the order their decodes
        // finish.
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                BitmapUtil.decodeByteArray(FileUtils.readFileToByteArray(file))
            }
            binding.ivImageView.setImageBitmap(bitmap)
        }
    }

    companion object {
        const val TRANSITION_NAME = "imageViewer"
    }

}
