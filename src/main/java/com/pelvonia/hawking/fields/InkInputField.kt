/*
 * Lets a record field hold one drawn image: the user starts from a blank canvas, a camera photo or
 * a gallery picture, edits it in InkEditorActivity, and the returned file becomes a JPEG
 * AttachmentValue. The camera and album buttons create a MediaResolver whose callback passes the
 * picked file to openInkEditor. The editor's result comes back through onResult, which saves the
 * brush settings and calls setImage. Before the camera opens, location permission is asked for
 * once, and the position found is held in location until the editor result is applied. valueView
 * and applyProperties must run before the other methods, because those methods read the lateinit
 * views and cameraPosition.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.model.LatLng
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.InkEditorActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fragments.ink.models.InkBrushConfig
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.ResolutionProperty
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.resolutionPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.expandTouchableArea
import com.pelvonia.hawking.util.location.ImageLocator
import com.pelvonia.hawking.util.media.MediaResolver
import com.pelvonia.hawking.util.media.image.CameraImageMediaResolver
import com.pelvonia.hawking.util.media.image.GalleryImageMediaResolver
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.setStyle
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.BitmapUtil
import com.pelvonia.synkron.util.toPNGBytes
import java.io.File
import org.json.JSONException
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Receives activity results, permission callbacks, remove-mode handling and image-viewer data
 * through its interfaces. Its state moves from picker to editor to value.
 */
class InkInputField(
    fieldDef: RecordSceneFieldDef, recordId: GlobalId?,
    values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext
)
    : AbstractInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult,
        EasyPermissions.PermissionCallbacks, FieldValueRemoveMode, FieldImageViewer {

    companion object {
        private const val INK_FILENAME = "ink"
        private const val INK_EXTENSION = "jpeg"
        private const val INK_CONTENT_TYPE = "image/jpeg"
        private const val INK_BRUSH_CONFIG_PREFIX = "brush_config"
    }

    /**
     * The setter disposes the previous retriever before it stores the new one. Assigning null
     * therefore cancels any pending thumbnail load.
     */
    private var thumbnailRetriever: ThumbnailRetriever? = null
        set(value) { field?.dispose(); field = value }

    /**
     * Like thumbnailRetriever, replacing or nulling this disposes any download still in flight.
     */
    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) { field?.dispose(); field = value }

    private lateinit var containerView: ViewGroup

    private lateinit var inkThumbnail: ImageView
    private lateinit var removeButton: ImageButton
    private lateinit var cameraButton: ImageButton
    private lateinit var albumButton: ImageButton
    private lateinit var inkButton: ImageButton

    private lateinit var cameraPosition: CameraPositionProperty
    private var resolution: Size? = null
    private var cameraOnly: Boolean = false
    private var filename: Property? = null

    private val thumbnailSize = ThumbnailSize.medium

    private val imageLocator: ImageLocator by lazy { ImageLocator(scene.requireContext()) }
    private var location: LatLng? = null

    private var inkFile: File? = null

    /**
     * Each field keeps its own brush settings in the application property store; for a field id
     * "abc" the key is "brush_config_abc".
     */
    private val brushConfigKey: String by lazy {
        "${INK_BRUSH_CONFIG_PREFIX}_${this.fieldDef.id.stringRepresentation}"
    }

    /**
     * Non-null only between opening a picker and receiving its activity result, which onResult
     * uses to route that result.
     */
    private var mediaResolver: MediaResolver? = null
    /**
     * Marks that the pending permission request with code 114 was started by this field. Without
     * it, callbacks meant for other requests would reopen the picker.
     */
    private var requestingLocationPermission = false
    /**
     * Once set, later camera taps skip the permission request and open the camera without
     * location.
     */
    private var permissionsDenied = false

    override var inRemoveConfirmMode: Boolean = false

    override val missingMessage: String
        get() = scene.getString(R.string.ink_input_missing_value)

    override fun valueView(inflater: LayoutInflater): View {
        // Views are inflated and wired once; later calls return the same container, so listeners
        // are never attached twice.
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(
                R.layout.field_ink_input,
                contentView as ViewGroup,
                false
            ) as ViewGroup
            inkThumbnail = containerView.findViewById(R.id.ivInkThumbnail)
            removeButton = containerView.findViewById(R.id.ibRemoveButton)
            cameraButton = containerView.findViewById(R.id.ibCameraButton)
            albumButton = containerView.findViewById(R.id.ibAlbumButton)
            inkButton = containerView.findViewById(R.id.ibInkButton)

            inkThumbnail.setSingleClickListener {
                // The viewer opens only for an image attachment, and it receives inkFile, the
                // local file of the value if it has one.
                verifyImageAttachmentValue(value, isValidCallback = {
                    viewImage(inkFile)
                })
            }
            cameraButton.setSingleClickListener {
                openPickerRequiringLocationPermission()
            }
            albumButton.setSingleClickListener {
                openAlbumPicker()
            }
            // An existing image is reopened as the editor background. If it has no local file,
            // AttachmentRetriever fetches it first and is kept in the property so that dispose can
            // cancel it. No value or a non-image value opens a blank canvas instead.
            inkButton.setSingleClickListener {
                verifyImageAttachmentValue(value, isValidCallback = {
                    val file = it.file
                    if (file != null) {
                        openInkEditor(file.absolutePath)
                    } else {
                        attachmentRetriever = AttachmentRetriever(
                            context.collection, it.id, { _, location ->
                                openInkEditor(location.absolutePath)
                            }
                        )
                    }
                }, isInvalidCallback = {
                    openInkEditor(null)
                })
                delegate?.fieldDidBecomeActive(this)
            }
            removeButton.setSingleClickListener {
                startRemovingValue()
                delegate?.fieldDidBecomeActive(this)
            }
            removeButton.setStyle()
            removeButton.expandTouchableArea(R.dimen.field_image_remove_button_padding)
        }
        return containerView
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        cameraPosition = properties.cameraPositionPropertyForKey(
            RecordSceneFieldPropertyKey.cameraPosition
        )
        resolution = properties.resolutionPropertyForKey(
            RecordSceneFieldPropertyKey.resolution
        )
        // Defaults to false when the property is absent; when true, updateButtonsVisibility never
        // shows the album button.
        cameraOnly = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.cameraOnly, false)
        filename = properties.propertyForKey(RecordSceneFieldPropertyKey.filename)
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        // The placeholder and buttons are set at once; the async thumbnail replaces the
        // placeholder later.
        updateThumbnail(null)
        updateButtonsVisibility(value != null)
        inkFile = (value as? AttachmentValue)?.file
        // Cancels a load started for an earlier value, so a stale bitmap cannot overwrite this
        // one.
        thumbnailRetriever = null
        verifyImageAttachmentValue(value, isValidCallback = {
            thumbnailRetriever = ThumbnailRetriever(
                context, attachmentId = it.id, thumbnailSize = thumbnailSize
            ) { bitmap ->
                updateThumbnail(bitmap.toPNGBytes())
            }
        })
    }

    override fun minimumValueHeight(): Int {
        return HeightProperty.medium.height(scene.requireContext())
    }

    override fun supportVariableHeight(): Boolean = true

    override fun updateMetadata() {
        updateFilename(
            filename, INK_FILENAME
        )
    }

    override val removeModeField: AbstractField
        get() = this
    override val removeModeImageView: ImageView
        get() = inkThumbnail
    override val removeModeButton: ImageView
        get() = removeButton

    override fun executeRemovingValue() {
        setImage(null)
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A pending picker hands the result to the resolver, whose callback leads to imageTaken
        // and then the editor. The resolver is cleared so that the next result, from the editor,
        // reaches the request-code branch.
        if (mediaResolver != null) {
            mediaResolver!!.handleActivityResult(
                scene.requireContext(),
                requestCode,
                resultCode,
                data
            )
            mediaResolver = null
            return
        } else if (requestCode == 97) {
            val inkEditorTag = data?.getStringExtra("editorTag")
            // The editor echoes the tag given in openInkEditor, so when several ink fields share a
            // scene, each takes only its own result.
            if (inkEditorTag == fieldDef.id.stringRepresentation) {
                if (resultCode == Activity.RESULT_OK) {
                    // Saved under brushConfigKey so that the next openInkEditor call restores the
                    // same brush.
                    val inkConfig = data!!.getParcelableExtra<InkBrushConfig>("brushConfig")
                    if (inkConfig != null) {
                        context.applicationContext.setProperty(
                            inkConfig.toJSON(), brushConfigKey
                        )
                    }
                    val inkImagePath = data.getStringExtra("imagePath")!!
                    val file = File(inkImagePath)
                    // setImage returns false when the file exceeds maxAttachmentSize; the value
                    // stays unchanged and an error is shown.
                    if (!setImage(Pair(file, location))) {
                        AlertManager(scene.requireActivity()).presentError(
                            scene.getString(R.string.error_title_field_image_too_large),
                            scene.getString(R.string.error_message_field_image_too_large)
                        )
                    }
                }
                // Cleared for both an accepted and a cancelled edit, so a later image never
                // inherits these coordinates.
                location = null
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 114 && requestingLocationPermission) {
            requestingLocationPermission = false
            // Reentry now takes the granted branch, which starts the location fix and opens the
            // camera.
            openPickerRequiringLocationPermission()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 114 && requestingLocationPermission) {
            requestingLocationPermission = false
            permissionsDenied = true
            // Reentry now hits the permissionsDenied branch and opens the camera without asking
            // again.
            openPickerRequiringLocationPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
    }

    override val imageViewerAttachment: Pair<LocalId, AttachmentValue>?
        get() {
            val value = this.value
            // Empty or non-attachment values give null.
            return if (value is AttachmentValue) Pair(context.collection.id, value) else null
        }

    override val imageViewerImageView: ImageView
        get() = inkThumbnail

    private fun hasLocationPermission(): Boolean {
        return permissionsGranted(scene.requireContext(), Permissions.PERMISSIONS_LOCATION)
    }

    /**
     * There are three branches. Permission granted: start a location fix, then open the camera.
     * Permission denied earlier: open the camera without location. Otherwise: request permission
     * with a rationale, and onPermissionsGranted or onPermissionsDenied calls this method again.
     */
    private fun openPickerRequiringLocationPermission() {
        if (hasLocationPermission()) {
            imageLocator.requestLocation()
            openCameraPicker()
        } else if (permissionsDenied) {
            openCameraPicker()
        } else {
            requestingLocationPermission = true
            requestPermissions(
                scene, Permissions.PERMISSIONS_LOCATION, 114,
                scene.getString(R.string.read_location_rational)
            )
        }
    }

    /**
     * A value is valid when it is an AttachmentValue whose content type starts with "image/". For
     * example, "image/png" passes, while "application/pdf" or null goes to the optional
     * isInvalidCallback.
     */
    private fun verifyImageAttachmentValue(
        value: Value?, isValidCallback: (attachment: AttachmentValue) -> Unit, isInvalidCallback: (() -> Unit)? = null
    ) {
        if (value !is AttachmentValue) {
            isInvalidCallback?.invoke()
            return
        }
        if (!value.contentType.startsWith("image/")) {
            isInvalidCallback?.invoke()
            return
        }

        isValidCallback.invoke(value)
    }

    /**
     * Null clears the field. Otherwise the whole file is read to check its size: with a limit of
     * 5,000,000 bytes, a file of 6,000,000 bytes returns false before any state changes.
     */
    private fun setImage(image: Pair<File, LatLng?>?): Boolean {
        val value = if (image == null) {
            inkFile = null
            updateThumbnail(null)
            removeButton.setVisible(false)
            null
        } else {
            val (file, location) = image
            val imageData = file.readBytes()
            if (imageData.size > context.applicationContext.applicationDef.maxAttachmentSize) {
                return false
            }
            inkFile = file
            removeButton.setVisible(true)
            updateThumbnail(imageData)
            // Metadata is attached only when a location was found for the picked image.
            val metadata = location?.let {
                hashMapOf<String, Any>(
                    "latitude" to it.latitude,
                    "longitude" to it.longitude
                )
            }
            // The name comes from the filename property evaluated with propertyContext, with "ink"
            // and "jpeg" as the base and extension; the content type is always image/jpeg.
            AttachmentValue(
                AttachmentUtil.filename(filename?.let { Pair(it, propertyContext) }, INK_FILENAME, INK_EXTENSION),
                INK_CONTENT_TYPE, file, null, metadata
            )
        }
        this.value = value
        // Cancels any pending load so that an older thumbnail cannot replace the new one.
        thumbnailRetriever = null
        updateButtonsVisibility(this.value != null)
        return true
    }

    /**
     * With a value, only remove is shown. Without a value, camera is shown, and album too unless
     * cameraOnly is set. The ink button is not changed here.
     */
    private fun updateButtonsVisibility(hasValue: Boolean) {
        removeButton.setVisible(hasValue)
        albumButton.setVisible(!cameraOnly && !hasValue)
        cameraButton.setVisible(!hasValue)
    }

    @VisibleForTesting
    internal fun updateThumbnail(bitmapData: ByteArray?) {
        if (bitmapData != null) {
            val bitmap = BitmapUtil.decodeByteArray(bitmapData)
            inkThumbnail.setImageBitmap(bitmap)
        } else {
            inkThumbnail.setImageResource(R.drawable.ink_field_default)
        }
    }

    private fun openAlbumPicker() {
        // The gallery path passes fromCamera false to imageTaken, and that flag is handed on to
        // imageLocator.location.
        mediaResolver = GalleryImageMediaResolver(scene.requireContext(), null) { file, _ ->
            imageTaken(file, false)
        }

        openMediaResolver()
        delegate?.fieldDidBecomeActive(this)
    }

    private fun openCameraPicker() {
        mediaResolver = CameraImageMediaResolver(
            scene.requireContext(), cameraPosition, null
        ) { file, _ ->
            imageTaken(file, true)
        }
        openMediaResolver()
        delegate?.fieldDidBecomeActive(this)
    }

    /**
     * EasyPermissions calls this again after the resolver's own permission request succeeds, so
     * resolve retries with the same pending mediaResolver.
     */
    @AfterPermissionGranted(MediaResolver.REQUEST_CODE_PERMISSIONS)
    private fun openMediaResolver() {
        mediaResolver?.resolve(scene)
    }

    private fun imageTaken(file: File, fromCamera: Boolean) {
        // Stored until onResult, because the editor result arrives later and needs the coordinates
        // for the metadata.
        location = imageLocator.location(file, fromCamera)
        openInkEditor(file.absolutePath)
    }

    @VisibleForTesting
    internal fun openInkEditor(backgroundPath: String?) {
        val resolution = if (backgroundPath != null) {
            this.resolution // may be null here
        } else {
            this.resolution ?: ResolutionProperty.high.size
        }
        val brushConfig = context.applicationContext.propertyForKey<String>(brushConfigKey)
            ?.let { InkBrushConfig.fromJSON(it as String) }
        InkEditorActivity.presentForResult(
            fragment = scene,
            actionMode = InkEditorActivity.ActionMode.MODE_INK,
            tag = fieldDef.id.stringRepresentation,
            size = resolution,
            backgroundPath = backgroundPath,
            brushConfig = brushConfig
        )
    }

    /**
     * Nulling both retrievers makes their setters dispose any pending load or download.
     */
    override fun dispose() {
        super.dispose()
        thumbnailRetriever = null
        attachmentRetriever = null
    }

    override val removeModeButtonTintColor: Int
        get() = R.color.colorGeneralGray

    override val requiresPermission: Boolean = true

    /** disable clipping subviews */
    override val shouldClipSubviews: Boolean = false
}
