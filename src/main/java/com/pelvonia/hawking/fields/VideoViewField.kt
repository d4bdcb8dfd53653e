/*
 * Shows a video attachment as a thumbnail with a play overlay, and tapping the image opens the
 * attachment through viewVideo. applyValue picks one of two paths: a ThumbnailRetriever loads a
 * thumbnail for a value whose content type starts with "video/", and any other value gets a
 * bundled default image with the play icon hidden. Both paths end in setBitmap, which sizes the
 * image view to the bitmap's aspect ratio inside the root and then sizes the play icon. valueView
 * must run before applyValue, because binding is lateinit.
 */
package com.pelvonia.hawking.fields

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldVideoViewBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import kotlin.math.min

class VideoViewField(fieldDef: RecordSceneFieldDef,
                     recordId: GlobalId?,
                     values: MutableValues,
                     flag: Field.Flag,
                     scene: FieldRecordScene,
                     context: SceneCollectionContext)
    : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var binding: FieldVideoViewBinding

    // Replacing the retriever disposes the previous one
    private var thumbnailRetriever: ThumbnailRetriever? = null
        set(value) {
            field?.dispose()
            field = value
        }

    // region Views

    override fun valueView(inflater: LayoutInflater): View {
        // Inflates once, so repeated calls return the same root and attach the click listener only
        // once.
        if (!this::binding.isInitialized) {
            binding = FieldVideoViewBinding.inflate(inflater, contentView as ViewGroup, false)
            binding.imageView.setSingleClickListener { playVideo() }
        }
        return binding.root
    }

    private fun playVideo() {
        (value as? AttachmentValue)?.let {
            viewVideo(it)
        }
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        if (value is AttachmentValue && value.contentType.startsWith("video/")) {
            // Each new value replaces the retriever and disposes the old one; the callback sets
            // the thumbnail and then shows the play icon.
            thumbnailRetriever = ThumbnailRetriever(context, null, value.id, ThumbnailSize.medium) { bitmap ->
                setBitmap(bitmap)
                binding.ivPlayVideo.setVisible(true)
            }
        }
        else  {
            // Setting null disposes any pending retriever before the default image is shown.
            thumbnailRetriever = null
            binding.ivPlayVideo.setVisible(false)
            setDefaultImage()
        }
    }

    private fun setDefaultImage() {
        val bitmap = BitmapFactory.decodeResource(scene.resources, R.drawable.video_field_default)
        setBitmap(bitmap)
    }

    private fun setBitmap(bitmap: Bitmap) {
        binding.imageView.setImageBitmap(bitmap)

        // A height of 0 means the root is not laid out yet, and ratios from a zero size would be
        // meaningless, so sizing waits for a post; the context check skips it if the scene has
        // lost its context by then.
        if (binding.root.height == 0) {
            binding.root.post {
                if (scene.context != null) {
                    adjustLayout(bitmap.width.toFloat(), bitmap.height.toFloat())
                }
            }
        }
        else {
            adjustLayout(bitmap.width.toFloat(), bitmap.height.toFloat())
        }
    }

    private fun adjustLayout(imageWidth: Float, imageHeight: Float) {
        // Example: a 1920x1080 image (ratio 1.78) in a 600x400 root (ratio 1.5) fits by width, so
        // scale is 0.3125, the image view is 600x337 and the play button cap is 134.
        val imageRatio = imageWidth / imageHeight
        val width = binding.root.width.toFloat()
        val height = binding.root.height.toFloat()
        if (imageRatio < width / height) {
            // Fit by height
            val scale = height / imageHeight
            val imageViewWidth = (imageWidth * scale).toInt()
            binding.imageView.layoutParams = ConstraintLayout.LayoutParams(imageViewWidth, height.toInt())
            // The play button is 40% of the image view's smaller fitted side, then capped by the
            // dimension resource.
            setPlayButtonSize((imageViewWidth * 0.4).toInt())
        }
        else {
            // Fit by width
            val scale = width / imageWidth
            val imageViewHeight = (imageHeight * scale).toInt()
            binding.imageView.layoutParams = ConstraintLayout.LayoutParams(width.toInt(), imageViewHeight)
            setPlayButtonSize((imageViewHeight * 0.4).toInt())
        }
    }

    private fun setPlayButtonSize(maxSize: Int) {
        // A fixed upper bound, so large images do not get an oversized play button.
        val mxSize = scene.resources.getDimension(R.dimen.field_video_play_button_max_size).toInt()
        val params = (binding.ivPlayVideo.layoutParams as ConstraintLayout.LayoutParams)
        params.width = min(maxSize, mxSize)
        params.height = min(maxSize, mxSize)
        binding.ivPlayVideo.layoutParams = params
    }

    override fun minimumValueHeight(): Int {
        return HeightProperty.medium.height(scene.requireContext())
    }

    override fun dispose() {
        super.dispose()
        thumbnailRetriever = null
    }

    /**
     * The play overlay may extend past the field's bounds.
     */
    override val shouldClipSubviews: Boolean
        get() = false

    override fun supportVariableHeight(): Boolean {
        return true
    }
}
