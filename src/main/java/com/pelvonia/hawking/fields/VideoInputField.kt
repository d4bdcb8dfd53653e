/*
 * Backs a form field that takes a video from the camera or the gallery, checks its size, stores it
 * as an attachment value and shows a thumbnail with a play overlay sized to fit. An existing value
 * arrives through applyValueWithDefaultValue, which asks a ThumbnailRetriever for the thumbnail
 * and gets the bitmap later. A newly picked video arrives through videoTaken and setVideo, which
 * build the thumbnail from the file and remember it. The picker button stores a resolver in
 * mediaResolver, and onResult passes the activity result to that resolver and then clears it.
 * valueView must run before any value is applied, because every display path writes through
 * binding.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldVideoInputBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.expandTouchableArea
import com.pelvonia.hawking.util.media.MediaResolver
import com.pelvonia.hawking.util.media.video.CameraVideoMediaResolver
import com.pelvonia.hawking.util.media.video.GalleryVideoMediaResolver
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.setStyle
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import java.io.File
import pub.devrel.easypermissions.AfterPermissionGranted

class VideoInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
): AbstractInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult, FieldValueRemoveMode {

    companion object {
        /**
         * Fallback name passed to updateFilename when no filename property is configured.
         */
        private const val DEFAULT_FILENAME = "video"
    }

    private lateinit var binding: FieldVideoInputBinding

    /* Properties */
    private lateinit var cameraPosition: CameraPositionProperty
    /**
     * When true, applyLayoutProperties hides the album button, which leaves only the camera.
     */
    private var cameraOnly: Boolean = false
    private var filename: Property? = null

    /* Others */
    override var inRemoveConfirmMode = false
    /**
     * Resolver started by the last picker button; a second pick before a result arrives replaces
     * it.
     */
    private var mediaResolver: MediaResolver? = null
    /**
     * Local file of a video picked in this session; playVideo prefers it over the stored value.
     */
    private var recordingVideoFile: File? = null
    private var thumbnailRetriever: ThumbnailRetriever? = null
        set(value) {
            field?.dispose()
            field = value
        }

    override val missingMessage: String get() {
        return scene.getString(R.string.video_input_field_missing_value)
    }

    override val removeModeField: AbstractField get() {
        return this
    }

    override val removeModeImageView: ImageView get() {
        return binding.imageView
    }

    override val removeModeButton: ImageView get() {
        return binding.removeButton
    }

    override val removeModeButtonTintColor: Int
        get() = R.color.colorGeneralGray

    override fun executeRemovingValue() {
        setVideo(null)
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        // Drop any retrieval and local recording for the old value before a new thumbnail is
        // requested.
        thumbnailRetriever = null
        recordingVideoFile = null

        // The play overlay and the remove button are shown only while a value exists.
        binding.ivPlayVideo.setVisible(value != null)
        binding.removeButton.setVisible(value != null)

        if (value is AttachmentValue) {
            // A non-video attachment gets no thumbnail request, so the image already shown stays
            // in place.
            if (value.contentType.startsWith("video/")) {
                // The bitmap comes back later through setBitmap.
                thumbnailRetriever = ThumbnailRetriever(context = context, attachmentId = value.id, thumbnailSize = ThumbnailSize.medium, callback = this::setBitmap)
            }
        } else {
            // Any value that is not an attachment, including null, shows the default image.
            setDefaultImage()
        }
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        binding.albumButton.setVisible(!cameraOnly)
    }

    override fun updateMetadata() {
        updateFilename(this.filename, DEFAULT_FILENAME)
    }

    /* Display */
    override val shouldClipSubviews: Boolean
        get() = false

    override fun supportVariableHeight(): Boolean {
        return true
    }

    override fun minimumValueHeight(): Int {
        return HeightProperty.medium.height(scene.requireContext())
    }

    private fun setDefaultImage() {
        val bitmap = BitmapFactory.decodeResource(scene.resources, R.drawable.video_field_default)

        setBitmap(bitmap)
    }

    private fun setBitmap(bitmap: Bitmap) {
        binding.imageView.setImageBitmap(bitmap)

        // A height of 0 means the root has not been laid out yet, so sizing is posted until after
        // layout, when adjustLayout can read real dimensions.
        if (binding.root.height == 0) {
            binding.root.post {
                adjustLayout(bitmap.width.toFloat(), bitmap.height.toFloat())
            }
        } else {
            adjustLayout(bitmap.width.toFloat(), bitmap.height.toFloat())
        }
    }

    /**
     * Fits the image inside a box that is as tall as the root and as wide as the root minus a
     * margin and a button on each side. With a box of 800x400 (ratio 2.0), a 1280x720 image (1.78)
     * matches the height: width 1280*400/720 = 711, play size 284. A 1920x720 image (2.67) matches
     * the width: height 720*800/1920 = 300, play size 120.
     */
    private fun adjustLayout(imageWidth: Float, imageHeight: Float) {
        // Returns without resizing when the scene has no context, because the resource lookups
        // below need one.
        if (scene.context == null) return

        val ratioImage = (imageWidth / imageHeight)
        val maxBtnWidth = binding.root.width.toFloat() - 2 * scene.resources.getDimension(R.dimen.field_image_picker_button_margin) - 2 * scene.resources.getDimension(R.dimen.field_image_button_size)
        val ratioBox = maxBtnWidth / binding.root.height.toFloat()

        if (ratioImage < ratioBox) {
            // match height
            val newWidth = (imageWidth * (binding.root.height.toFloat() / imageHeight)).toInt()
            val params = ConstraintLayout.LayoutParams(newWidth, binding.root.height)

            binding.imageView.layoutParams = params
            setPlayButtonSize((newWidth * 0.4).toInt())
        }
        else {
            // match width
            val newHeight = (imageHeight * (maxBtnWidth / imageWidth)).toInt()
            val params = ConstraintLayout.LayoutParams(maxBtnWidth.toInt(), newHeight)

            binding.imageView.layoutParams = params
            setPlayButtonSize((newHeight * 0.4).toInt())
        }
    }

    /**
     * The play icon is square, at 40% of the fitted image dimension, but never larger than the
     * max-size dimension.
     */
    private fun setPlayButtonSize(size: Int) {
        val maxPlayButtonSize = scene.resources.getDimension(R.dimen.field_video_play_button_max_size).toInt()
        val params  = binding.ivPlayVideo.layoutParams as ConstraintLayout.LayoutParams
        params.width = minOf(size, maxPlayButtonSize)
        params.height = minOf(size, maxPlayButtonSize)
        binding.ivPlayVideo.layoutParams = params
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The binding is inflated once; later calls return the same root, so the listeners are not
        // attached twice.
        if (!this::binding.isInitialized) {
            binding = FieldVideoInputBinding.inflate(inflater, contentView as ViewGroup, false)
            binding.cameraButton.setSingleClickListener { openCameraPicker() }
            binding.albumButton.setSingleClickListener { openAlbumPicker() }
            binding.removeButton.setSingleClickListener { removeButtonClicked() }
            binding.imageView.setSingleClickListener { playVideo() }

            binding.removeButton.setStyle()
            binding.removeButton.expandTouchableArea(R.dimen.field_image_remove_button_padding)
        }

        return binding.root
    }

    /* Properties */
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)
        // Defaults to false when the key is absent.
        cameraOnly = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.cameraOnly, false)
        filename = properties.propertyForKey(RecordSceneFieldPropertyKey.filename)
    }

    /* Video capturing */
    internal fun videoTaken(video: File, contentType: String) {
        // An oversized file and any exception while reading it both return false, so both show the
        // same too-large alert.
        if (!setVideo(Pair(video, contentType))) {
            AlertManager(scene.requireActivity()).presentError(scene.getString(R.string.error_title_field_video_too_large),
                scene.getString(R.string.error_message_field_video_too_large))
        }
    }

    /** Sets a new video as the current value.
     * @returns true iff there was no error reported while trying to store the video. */
    private fun setVideo(video: Pair<File, String>?): Boolean {
        // A null video clears the value. Each early return below leaves setVideo before this
        // assignment, so a rejected file keeps the previous value and the previous
        // recordingVideoFile.
        value = video?.let {
            val (file, contentType) = video

            try {
                val size = file.length()

                if (size > context.applicationContext.applicationDef.maxAttachmentSize) {
                    return false
                } else {
                    // If this returns null, the previous image stays on screen while the new value
                    // is still stored.
                    val bitmap = ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)

                    if (bitmap != null) {
                        setBitmap(bitmap)
                    }

                    // The attachment is named after the file's own name.
                    AttachmentValue(file.name, contentType, file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        // Kept so that playVideo plays the local file rather than the attachment.
        recordingVideoFile = video?.first

        binding.ivPlayVideo.setVisible(value != null)
        binding.removeButton.setVisible(value != null)

        // Disposes any retriever left from a previously applied value.
        thumbnailRetriever = null
        // Clearing the value restores the placeholder image.
        if (value == null) { setDefaultImage() }

        return true
    }

    private fun removeButtonClicked() {
        startRemovingValue()
        // Tells the delegate this field is now active, as the picker buttons also do.
        delegate?.fieldDidBecomeActive(this)
    }

    private fun openAlbumPicker() {
        val context = scene.requireContext()

        mediaResolver = GalleryVideoMediaResolver(
            context = context,
            filename = filename?.let { Pair(it, propertyContext) },
            callback = this::videoTaken
        )
        openMediaResolver()
        delegate?.fieldDidBecomeActive(this)
    }

    private fun openCameraPicker() {
        val context = scene.requireContext()

        mediaResolver = CameraVideoMediaResolver(
            context = context,
            cameraPosition = cameraPosition,
            filename = filename?.let { Pair(it, propertyContext) },
            callback = this::videoTaken
        )
        openMediaResolver()
        delegate?.fieldDidBecomeActive(this)
    }

    /**
     * EasyPermissions calls this again once the permissions for this request code are granted, so
     * a pick that first asked for permission still opens the resolver.
     */
    @AfterPermissionGranted(MediaResolver.REQUEST_CODE_PERMISSIONS)
    private fun openMediaResolver() {
        mediaResolver?.resolve(scene)
    }

    private fun playVideo() {
        // Uses the local file first and then an attachment value; with neither, a tap does
        // nothing.
        recordingVideoFile?.let {
            viewVideo(it.absolutePath)
        } ?: value?.let {
            if (it is AttachmentValue) {
                viewVideo(it)
            }
        }
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result that arrives with no resolver pending is ignored; the resolver handles at most
        // one result.
        mediaResolver?.let {
            val context = scene.requireContext()

            it.handleActivityResult(context, requestCode, resultCode, data)
            mediaResolver = null
        }
    }

    override fun dispose() {
        super.dispose()
        // Going through the setter disposes the current thumbnail retriever.
        thumbnailRetriever = null
    }
}
