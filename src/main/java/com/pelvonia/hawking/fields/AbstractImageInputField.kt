/*
 * Lets a record field hold one image attachment, taken with the camera or picked from the gallery,
 * and shows it as a thumbnail with remove and viewer actions. A camera tap first checks the
 * location permission: it may request it and then re-enter through the EasyPermissions callbacks.
 * A MediaResolver is created per pick, and the host later routes the activity result back through
 * onResult. The picked file flows through imageTaken into setImage. setImage may resize the image,
 * checks the attachment size limit and stores an AttachmentValue with optional coordinates.
 * applyProperties must run before the camera is opened, because cameraPosition is lateinit.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.cameraPositionPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.resolutionPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.expandTouchableArea
import com.pelvonia.hawking.util.location.ImageLocator
import com.pelvonia.hawking.util.media.MediaResolver
import com.pelvonia.hawking.util.media.image.CameraImageMediaResolver
import com.pelvonia.hawking.util.media.image.GalleryImageMediaResolver
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.setStyle
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.toUnderscore
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.BitmapUtil
import com.pelvonia.synkron.util.fitIntoSize
import com.pelvonia.synkron.util.toPNGBytes

import java.io.File

import org.json.JSONException

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Subclasses supply the layout, which must contain imageView, removeButton, cameraButton and
 * albumButton ids. They may also override the tint, background colour, thumbnail size and how a
 * thumbnail bitmap is drawn.
 */
abstract class AbstractImageInputField(fieldDef: RecordSceneFieldDef,
	recordId: GlobalId?,
	values: MutableValues,
	flag: Field.Flag,
	scene: FieldRecordScene,
	context: SceneCollectionContext) : AbstractInputField(fieldDef, recordId, values, flag, scene, context),
	EasyPermissions.PermissionCallbacks,
	OnActivityResult,
	FieldValueRemoveMode,
	FieldImageViewer {
	/**
	 * File currently shown, which is passed to viewImage when the image is tapped. It is null when
	 * nothing is picked or when the attachment has no file.
	 */
	private var selectedImage: File? = null
	/**
	 * The setter disposes the previous retriever before replacing it, so assigning null also
	 * disposes the running one.
	 */
	private var thumbnailRetriever: ThumbnailRetriever? = null
		set(value) {
			field?.dispose()
			field = value
		}
	private lateinit var imageView: ImageView
	private lateinit var imageContainerView: View
	override var inRemoveConfirmMode = false
	private lateinit var removeButton: ImageView
	private lateinit var cameraButton: ImageView
	private lateinit var albumButton: ImageView
	/**
	 * When null, the picked file's bytes are stored unchanged.
	 */
	private var resolution: Size? = null
	private lateinit var cameraPosition: CameraPositionProperty
	private var cameraOnly = false
	private val imageLocator: ImageLocator by lazy { ImageLocator(scene.requireContext()) }
	private var mediaResolver: MediaResolver? = null
	/**
	 * True only while a location request started by this field is pending, so the permission
	 * callbacks ignore requests made by others.
	 */
	private var requestingLocationPermission = false
	/**
	 * Once set, later camera taps skip the location request and open the camera without
	 * coordinates.
	 */
	private var permissionsDenied = false
	private var filename: Property? = null

	override val requiresPermission: Boolean = true

	protected abstract fun fieldLayout(): Int

	protected open fun buttonTintColor() = R.color.colorGeneralGray

	protected open fun removeButtonBackgroundColor() = Color.WHITE

	protected open fun thumbnailSize() = ThumbnailSize.medium

	override val removeModeField: AbstractField get() = this

	override val removeModeImageView: ImageView get() = imageView

	override val removeModeButton: ImageView get() = removeButton

	override val removeModeButtonTintColor: Int get() = buttonTintColor()

	override fun executeRemovingValue() {
		setImage(null)
	}

	override val missingMessage: String
		get() {
			return scene.getString(R.string.image_input_missing_value)
		}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
	}


	/**
	 * albumButton is lateinit, so valueView must have inflated the layout before this runs.
	 */
	override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
		albumButton.setVisible(!cameraOnly)
	}

	override fun valueView(inflater: LayoutInflater): View {
		// Inflation and listener setup happen once; later calls return the same view.
		if (!::imageContainerView.isInitialized) {
			this.imageContainerView = inflater.inflate(fieldLayout(), contentView as ViewGroup?, false)

			imageView = imageContainerView.findViewById(R.id.imageView)
			removeButton = imageContainerView.findViewById(R.id.removeButton)
			cameraButton = imageContainerView.findViewById(R.id.cameraButton)
			albumButton = imageContainerView.findViewById(R.id.albumButton)

			cameraButton.setSingleClickListener { openPickerRequiringLocationPermission() }
			albumButton.setSingleClickListener { openAlbumPicker() }
			removeButton.setSingleClickListener { removeButtonClicked() }
			imageView.setSingleClickListener { viewImage(selectedImage) }

			// Tinting is posted, and it is skipped if scene.context is null by the time it runs.
			cameraButton.post {
				val context = scene.context ?: return@post
				cameraButton.setColorFilter(ContextCompat.getColor(context, buttonTintColor()))
			}

			albumButton.post {
				val context = scene.context ?: return@post
				albumButton.setColorFilter(ContextCompat.getColor(context, buttonTintColor()))
			}

			removeButton.setStyle(buttonTintColor(), removeButtonBackgroundColor())
			removeButton.expandTouchableArea(R.dimen.field_image_remove_button_padding)
		}

		return imageContainerView
	}

	override fun supportVariableHeight(): Boolean = true

	override fun updateMetadata() = updateFilename(filename, DEFAULT_FILENAME)

	/**
	 * With permission, a location fix is requested and the camera opens. If the user denied
	 * before, the camera opens without location. Otherwise permission is requested with code 114,
	 * and onPermissionsGranted or onPermissionsDenied calls back into this method.
	 */
	private fun openPickerRequiringLocationPermission() {
		if (hasLocationPermission()) {
			imageLocator.requestLocation()
			openCameraPicker()
		}
		else if (permissionsDenied) {
			openCameraPicker()
		}
		else {
			requestingLocationPermission = true
			requestPermissions(scene, Permissions.PERMISSIONS_LOCATION, 114, scene.getString(R.string.read_location_rational))
		}
	}

	/**
	 * Any failure from setImage, whether over the size limit or undecodable, shows the same "too
	 * large" alert, and the previous value stays.
	 */
	private fun imageTaken(picture: File, contentType: String, fromCamera: Boolean) {
		val location = imageLocator.location(picture, fromCamera)

		if (!setImage(Pair(Pair(picture, contentType), location))) {
			AlertManager(scene.requireActivity()).presentError(scene.getString(R.string.error_title_field_image_too_large), scene.getString(R.string.error_message_field_image_too_large))
		}
	}

	private fun openAlbumPicker() {
		val context = scene.requireContext()
		// The filename property is handed to the resolver together with propertyContext, and it is
		// null if the field defines none.
		val pair = filename?.let { Pair(it, propertyContext) }
		mediaResolver = GalleryImageMediaResolver(context, pair) { picture, contentType ->
			imageTaken(picture, contentType, false)
		}

		// The resolver is kept in mediaResolver so onResult can hand it the activity result.
		openMediaResolver()
		delegate?.fieldDidBecomeActive(this)
	}

	private fun openCameraPicker() {
		val context = scene.requireContext()
		val pair = filename?.let { Pair(it, propertyContext) }
		mediaResolver = CameraImageMediaResolver(context, cameraPosition, pair) { picture, contentType ->
			imageTaken(picture, contentType, true)
		}

		openMediaResolver()
		delegate?.fieldDidBecomeActive(this)
	}

	/**
	 * EasyPermissions calls this method again once the media permissions for
	 * REQUEST_CODE_PERMISSIONS are granted.
	 */
	@AfterPermissionGranted(MediaResolver.REQUEST_CODE_PERMISSIONS)
	private fun openMediaResolver() {
		mediaResolver?.resolve(scene)
	}

	override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
		if (requestCode == 114 && requestingLocationPermission) {
			requestingLocationPermission = false
			// Re-entering now takes the granted branch.
			openPickerRequiringLocationPermission()
		}
	}

	override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
		if (requestCode == 114 && requestingLocationPermission) {
			requestingLocationPermission = false
			// Re-entering now takes the denied branch and opens the camera without location.
			permissionsDenied = true
			openPickerRequiringLocationPermission()
		}
	}

	protected open fun setThumbnail(thumbnail: Bitmap, imageView: ImageView) {
		imageView.setImageBitmap(thumbnail)
	}

	override val imageViewerAttachment: Pair<LocalId, AttachmentValue>? get() {
		val attachment = value as? AttachmentValue ?: return null

		return Pair(context.collection.id, attachment)
	}

	override val imageViewerImageView: ImageView get() = imageView

	private fun hasLocationPermission() = permissionsGranted(scene.requireContext(), Permissions.PERMISSIONS_LOCATION)

	private fun removeButtonClicked() {
		startRemovingValue()
		delegate?.fieldDidBecomeActive(this)
	}

	/**
	 * A null image clears the value. Otherwise the method returns false without touching value,
	 * selectedImage or the thumbnail when the content is over maxAttachmentSize or cannot be
	 * decoded. For example, with a 5,000,000 byte limit, a 6,000,000 byte photo is rejected.
	 */
	private fun setImage(image: Pair<Pair<File, String>, LatLng?>?): Boolean {
		value = if (image == null) {
			selectedImage = null
			updateThumbnail(defaultThumbnailImage())
			removeButton.setVisible(false)

			null
		}
		else {
			val file = image.first.first
			var contentType = image.first.second
			var name = file.name
			val resolution = resolution
			// With a resolution, the image is decoded, fitted into that size, re-encoded as PNG
			// and stored with a PNG name and type. Without one, or if any of those steps yields
			// null, the original file bytes are stored.
			val content = resolution?.let {
				val bitmap = BitmapUtil.decodeByteArray(file.readBytes())
				val resizedBitmap = bitmap?.fitIntoSize(it.width, it.height)
				resizedBitmap?.toPNGBytes()?.also {
					contentType = "image/png"
					// For example, "photo.jpg" becomes "photo.png". A name with no dot keeps its
					// whole name, so "photo" also becomes "photo.png".
					name = file.name.substringBeforeLast('.') + ".png"
				}
			} ?: file.readBytes()

			if (content.size > context.applicationContext.applicationDef.maxAttachmentSize) {
				return false
			}
			// The stored bytes are decoded again, both to build the thumbnail and to reject
			// content that is not an image.
			val bitmap = BitmapUtil.decodeByteArray(content) ?: return false

			selectedImage = file
			removeButton.setVisible(true)
			updateThumbnail(bitmap)

			// Coordinates are stored as "latitude" and "longitude" entries only when a location
			// was found.
			AttachmentValue(name, contentType, content, null, image.second?.let { hashMapOf("latitude" to it.latitude, "longitude" to it.longitude) })
		}

		// Disposes any retriever started by applyValueWithDefaultValue, because the thumbnail now
		// comes from the picked image.
		thumbnailRetriever = null

		return true
	}

	override fun minimumValueHeight(): Int {
		return HeightProperty.medium.height(scene.requireContext())
	}

	/**
	 * The default image is shown first. For image attachments, a ThumbnailRetriever of size
	 * thumbnailSize() then replaces it through its callback.
	 */
	override fun applyValueWithDefaultValue(value: Value?) {
		updateThumbnail(defaultThumbnailImage())
		removeButton.setVisible(value != null)
		selectedImage = (value as? AttachmentValue)?.file

		thumbnailRetriever?.dispose()
		thumbnailRetriever = null

		if (value != null && value is AttachmentValue && value.contentType.startsWith("image/")) {
			thumbnailRetriever = ThumbnailRetriever(context, attachmentId = value.id, thumbnailSize = thumbnailSize()) {
				updateThumbnail(it)
			}
		}
	}

	@Throws(JSONException::class)
	override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
		super.applyProperties(properties)

		// resolution may be null. cameraPosition is always assigned here, which initialises the
		// lateinit field used by openCameraPicker.
		resolution = properties.resolutionPropertyForKey(RecordSceneFieldPropertyKey.resolution)
		cameraPosition = properties.cameraPositionPropertyForKey(RecordSceneFieldPropertyKey.cameraPosition)
		cameraOnly = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.cameraOnly, false)
		filename = properties.propertyForKey(RecordSceneFieldPropertyKey.filename)
	}

	private fun updateThumbnail(thumbnail: Bitmap) {
		setThumbnail(thumbnail, imageView)
	}

	/**
	 * The drawable name comes from the runtime subclass name. A name ending in "InputField" has
	 * that suffix replaced by "FieldDefault", and any other name is left as is. The result is then
	 * converted by toUnderscore and looked up as a drawable.
	 */
	private fun defaultThumbnailImage(): Bitmap {
		val simpleClassName = this::class.java.simpleName
		val fixedClassName = simpleClassName.replace("^(\\w+)InputField$".toRegex(), "$1FieldDefault").toUnderscore()
		val resourceName = scene.resources.getIdentifier(fixedClassName, "drawable", scene.requireActivity().packageName)

		return BitmapFactory.decodeResource(scene.resources, resourceName)
	}

	override fun dispose() {
		super.dispose()

		// Disposes the retriever through the setter.
		thumbnailRetriever = null
	}

	/**
	 * The resolver is cleared after one result, so each pick handles exactly one activity result.
	 */
	override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
		mediaResolver?.handleActivityResult(scene.requireContext(), requestCode, resultCode, data)
		mediaResolver = null
	}

	companion object {
		/**
		 * Fallback name that updateMetadata passes along with the filename property.
		 */
		private const val DEFAULT_FILENAME = "image"
	}
}
