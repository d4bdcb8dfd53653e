/*
 * Takes a still photo with CameraX, saves it into the shared MediaStore image collection, then
 * reads it back and stores it as an attachment on a new record. The shutter button builds the save
 * options and starts the capture. The saved-image callback queries the returned content URI for
 * its display name, opens a stream and passes both to createRecordFromCapturedImage. That method
 * can shrink the image to the scene's resolution property and re-encode it as PNG, then checks it
 * against the application's attachment size limit. imageCapture only exists after
 * setupCaptureUseCase has run, so the shutter and updateCaptureUseCase do nothing before then;
 * failures at any step are shown through alertManager.
 */
package com.pelvonia.hawking.scenes.record

import android.content.ContentValues
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.model.SystemEventName
import com.pelvonia.hawking.model.property.resolutionPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.BitmapUtil
import com.pelvonia.synkron.util.fitIntoSize
import com.pelvonia.synkron.util.toPNGBytes
import org.apache.commons.io.IOUtils
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.InputStream

class CameraRecordScene(
    sceneDef: SceneDef,
    collectionContext: SceneCollectionContext,
    flag: Scene.Flag,
) : AbstractCameraRecordScene(sceneDef, collectionContext, flag) {

    companion object {
        private const val TAG = "CameraRecordScene"

        /** For shutter animation */
        private const val SHUTTER_ANIMATION_FAST_MILLIS = 50L
        private const val SHUTTER_ANIMATION_SLOW_MILLIS = 100L

        private const val BASENAME = "image"
        private const val EXTENSION = "jpeg"
        private const val CONTENT_TYPE = "image/$EXTENSION"

        /**
         * Builds the scene first and assigns initial values and the record afterwards, so both go
         * through the properties' normal setters rather than the constructor.
         */
        @JvmStatic
        fun newInstance(
            sceneDef: SceneDef,
            context: SceneCollectionContext,
            record: Record?,
            values: Values?,
            flag: Scene.Flag,
        ): CameraRecordScene =
            CameraRecordScene(
                sceneDef,
                context,
                flag,
            ).also { scene ->
                scene.initialValues = values
                scene.record.value = record
            }
    }

    /**
     * Assigned only in setupCaptureUseCase; every other use first checks isInitialized, because
     * the controls can exist before the use case is built.
     */
    private lateinit var imageCapture: ImageCapture

    override val attachmentBindingName: BindingName.System =
        BindingName.System(SystemBindingName.image)
    override val postCaptureEventName: EventName.System =
        EventName.System(SystemEventName.TAKE_PHOTO)
    override val permissionRequired: Pair<Int, List<String>> =
        Pair(113, Permissions.PERMISSIONS_TAKE_PICTURE)

    override val aspectRatio: AbstractCameraRecordScene.CameraAspectRatio =
        AbstractCameraRecordScene.CameraAspectRatio(0)

    /**
     * Resolved once on first access; a null result means no resizing and no PNG re-encoding in
     * createRecordFromCapturedImage.
     */
    private val resolution: Size? by lazy {
        this.sceneDef.properties.resolutionPropertyForKey(ScenePropertyKey.resolution)
    }

    override fun setupCaptureUseCase(): UseCase {
        val imageCaptureBuilder = ImageCapture.Builder()

        // CameraX's latency mode favours a fast shutter over maximum image quality.
        imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)

        // Set initial target aspect ratio.
        imageCaptureBuilder.setTargetAspectRatio(aspectRatio.aspectRatio)

        // Kept in the field as well as returned, so that the shutter listener and
        // updateCaptureUseCase act on the same instance that was bound.
        imageCapture = imageCaptureBuilder.build()
        return imageCapture
    }

    override fun setupCameraControls(cameraControlsView: ViewGroup) {
        val shutterButton = cameraControlsView.findViewById<View>(R.id.cameraShutter)!!
        shutterButton.setSingleClickListener {
            // Taps made before the use case is built are ignored instead of failing on the
            // lateinit field.
            if (::imageCapture.isInitialized) {
                val metadata = ImageCapture.Metadata()
                val values = ContentValues()
                // The timestamped display name is read back in openFileForContentUri and becomes
                // the attachment's file name.
                values.put(
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    AttachmentUtil.filenameWithTimestamp(BASENAME, EXTENSION)
                )
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, CONTENT_TYPE)

                // Saving through the content resolver makes CameraX report the result as a content
                // URI in OutputFileResults.savedUri.
                val outputOptions =
                    ImageCapture.OutputFileOptions.Builder(
                        requireContext().contentResolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                        .setMetadata(metadata)
                        .build()

                // Both callbacks run on mainExecutor, so they can show alerts and touch views
                // directly.
                imageCapture.takePicture(outputOptions, mainExecutor, imageSavedCallback)

                // Display flash animation to indicate that photo was captured
                binding.cameraContainer.postDelayed({
                    binding.viewFinder.foreground = ColorDrawable(Color.WHITE)
                    binding.viewFinder.postDelayed({
                            binding.viewFinder.foreground = null
                    }, SHUTTER_ANIMATION_FAST_MILLIS)
                }, SHUTTER_ANIMATION_SLOW_MILLIS)
            }
        }
    }

    override fun updateCaptureUseCase(
        newAspectRatioRational: Rational,
        surfaceRotation: Int,
    ) {
        // Crop ratio and rotation changes that arrive before the use case is built are dropped,
        // not queued.
        if (::imageCapture.isInitialized) {
            imageCapture.setCropAspectRatio(newAspectRatioRational)
            imageCapture.targetRotation = surfaceRotation
        }
    }

    override fun cameraControlsLayout() = R.layout.camera_record_scene_controls

    private val imageSavedCallback: ImageCapture.OnImageSavedCallback =
        object : ImageCapture.OnImageSavedCallback {

            override fun onError(exception: ImageCaptureException) {
                Log.e(TAG, "Photo capture failed: ${exception.message}", exception)

                // Only ERROR_FILE_IO gets the storage-specific message; every other error code
                // shows the generic one.
                val message = when (exception.imageCaptureError) {
                    ImageCapture.ERROR_FILE_IO ->
                        getString(R.string.camera_record_scene_capture_error_storage)
                    else ->
                        getString(R.string.camera_record_scene_capture_error_unknown)
                }

                alertManager.presentError(message)
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                val savedUri = outputFileResults.savedUri

                // If the URI is null or cannot be opened, control falls through to the generic
                // error alert below.
                if (savedUri != null) {
                    // use closes the stream once the record has been created; the return skips the
                    // error alert on success.
                    openFileForContentUri(savedUri)?.use { itFile ->
                        createRecordFromCapturedImage(itFile.name, itFile.stream)
                        return
                    }
                }

                val message = getString(R.string.camera_record_scene_capture_error_unknown)
                alertManager.presentError(message)
            }

            // Returns null when the query gives no cursor, when openInputStream returns null, or
            // when it throws FileNotFoundException.
            private fun openFileForContentUri(
                contentUri: Uri,
            ): ContentFile? {
                val contentResolver = requireContext().contentResolver
                val pathColumn = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)

                contentResolver.query(
                    contentUri,
                    pathColumn,
                    null,
                    null,
                    null
                )?.use { cr ->
                    cr.moveToFirst()

                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider does
                    // not return the display-name column.
                    val name = cr.getString(cr.getColumnIndexOrThrow(pathColumn[0]))
                    try {
                        contentResolver.openInputStream(contentUri)?.let { stream ->
                            return ContentFile(name, stream)
                        }
                    } catch (e: FileNotFoundException) {
                        // Fall through to returning null below.
                    }
                }

                return null
            }
        }

    /**
     * Reads the whole image into memory before deciding on resizing and the size limit.
     */
    private fun createRecordFromCapturedImage(name: String, imageStream: InputStream) {
        var imageBytes: ByteArray = IOUtils.toByteArray(imageStream)
        var attachmentName = name
        var contentType = CONTENT_TYPE

        val resolution = this.resolution
        // With a resolution property set, a name such as "image_x.jpeg" becomes "image_x.png";
        // substringBeforeLast returns the whole name when it has no dot, so ".png" is simply
        // appended.
        if (resolution != null) {
            val bitmap = BitmapUtil.decodeByteArray(imageBytes)
                ?.fitIntoSize(resolution.width, resolution.height)
            if (bitmap != null) {
                // Encode image data as PNG after resizing.
                val bytes = bitmap.toPNGBytes()
                // If decoding, fitting or PNG encoding yields null, the original JPEG bytes, name
                // and content type are kept.
                if (bytes != null) {
                    // Overwrite compressed JPEG data.
                    imageBytes = bytes
                    contentType = "image/png"
                    attachmentName = name.substringBeforeLast('.') + ".png"
                }
            }
        }

        // The limit is checked against the final bytes, so it applies after PNG re-encoding, which
        // can make the data larger than the JPEG it replaces.
        val maxAttachmentSize = collectionContext.applicationContext
            .applicationMetadata
            .applicationDef
            .maxAttachmentSize

        if (imageBytes.size <= maxAttachmentSize) {
            // Location metadata is attached only when a last known location exists; otherwise
            // metadata is null.
            val metadata = lastKnownLocation?.let { location ->
                hashMapOf<String, Any>(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude
                )
            }
            createRecordFromAttachmentValue(AttachmentValue(attachmentName, contentType, imageBytes, metadata = metadata))
        } else {
            val title = getString(R.string.camera_record_scene_image_too_large_title)
            alertManager.presentError(title, getString(R.string.camera_record_scene_image_too_large_message))
        }
    }

    /**
     * Pairs the display name with its open stream so that a single use block closes the stream.
     */
    private class ContentFile(
        val name: String,
        val stream: InputStream
    ) : Closeable {
        override fun close() {
            stream.close()
        }
    }
}
