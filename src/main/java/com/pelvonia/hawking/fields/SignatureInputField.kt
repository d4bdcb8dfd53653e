/*
 * Lets a record field hold a handwritten signature as an image attachment, shown as a thumbnail
 * with a remove button. Tapping the signature button starts the ink editor for a result, and
 * onResult routes the returned file into setImage, which checks its size, builds the attachment
 * value and draws the thumbnail. When a stored value is applied instead, the field resets to the
 * placeholder image and, for image attachments only, starts a ThumbnailRetriever whose callback
 * fills in the bitmap later. The binding is created in valueView, which must run before any method
 * that touches the views.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.InkEditorActivity
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldSignatureInputBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.expandTouchableArea
import com.pelvonia.hawking.util.setStyle
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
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

import kotlin.Pair

import org.json.JSONException

class SignatureInputField(
        fieldDef: RecordSceneFieldDef,
        recordId: GlobalId?,
        values: MutableValues,
        flag: Field.Flag,
        scene: FieldRecordScene,
        context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context), OnActivityResult, FieldValueRemoveMode, FieldImageViewer {

    /**
     * Local file behind the current value; it is what the image viewer opens, and it is null when
     * the value has no local file or was cleared.
     */
    var signatureFile: File? = null

    //-----------------------------------------//
    //region Private Properties
    //-----------------------------------------//

    private val thumbnailSize = ThumbnailSize.medium
    private lateinit var binding: FieldSignatureInputBinding
    /**
     * Each assignment disposes the retriever being replaced, so setting null both drops and
     * disposes it.
     */
    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            this.attachmentRetriever?.dispose()
            field = value
        }
    private var thumbnailRetriever: ThumbnailRetriever? = null
        set(value) {
            this.thumbnailRetriever?.dispose()
            field = value
        }
    /**
     * Read from the field properties and passed to the ink editor when it is opened.
     */
    private var timestamp: kotlin.Boolean = false
    /**
     * Optional property used to build the attachment name and the field's filename metadata.
     */
    private var filename: Property? = null

    //endregion

    //-----------------------------------------//
    //region Error Reporting Properties
    //-----------------------------------------//

    override val missingMessage: String
        get() = scene.getString(R.string.signature_field_missing_value)

    //endregion

    //-----------------------------------------//
    //region FieldValueRemoveMode Implementation
    //-----------------------------------------//

    override val removeModeField: AbstractField
        get() = this

    /**
     * Part of the remove-mode contract; startRemovingValue and executeRemovingValue work from the
     * interface, this field only supplies the views and the final removal.
     */
    override var inRemoveConfirmMode: Boolean = false

    override val removeModeImageView: ImageView
        get() = this.binding.imageView

    override val removeModeButton: ImageView
        get() = this.binding.removeButton

    override val removeModeButtonTintColor: Int
        get() = R.color.colorGeneralGray

    /**
     * Clearing goes through setImage(null), which resets the file, thumbnail, remove button and
     * value together.
     */
    override fun executeRemovingValue() {
        this.setImage(null)
    }

    //endregion

    //-----------------------------------------//
    //region AbstractField Implementation
    //-----------------------------------------//

    override fun applyValueWithDefaultValue(value: Value?) {
        // Show the placeholder first; a thumbnail appears only once the retriever delivers a
        // bitmap.
        this.updateThumbnail(null)
        this.updateButtonsVisibility(value != null)
        this.signatureFile = (value as? AttachmentValue)?.file
        // Disposes the retriever started for an earlier value before a new one may be created
        // below.
        this.thumbnailRetriever = null
        // Only image content types start a retriever; any other value keeps the placeholder. The
        // bitmap arrives asynchronously and is re-encoded as PNG bytes because updateThumbnail
        // takes byte data.
        this.verifyImageAttachmentValue(value, { attachment ->
            this.thumbnailRetriever =
                    ThumbnailRetriever(
                            context = this.context!!,
                            attachmentId = attachment.id,
                            thumbnailSize = this.thumbnailSize,
                            callback = { bitmap ->
                                this.updateThumbnail(bitmap.toPNGBytes())
                            }
                    )
        })
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Falls back to false when the key is absent.
        this.timestamp = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.timestamp, false)
        this.filename = properties.propertyForKey(RecordSceneFieldPropertyKey.filename)
    }

    override fun minimumValueHeight(): Int {
        return HeightProperty.medium.height(this.scene.requireContext())
    }

    override val shouldClipSubviews: Boolean
        get() = false

    override fun valueView(inflater: LayoutInflater): View {
        // The binding and its listeners are set up once; later calls return the same root view, so
        // listeners are never registered twice.
        if (!this::binding.isInitialized) {
            this.binding = FieldSignatureInputBinding.inflate(inflater, this.contentView as ViewGroup, false)
            this.binding.signatureButton.setSingleClickListener {
                this.openSignatureEditor()
                // Tells the delegate this field is active once the editor has been requested.
                this.delegate?.fieldDidBecomeActive(this)
            }
            this.binding.removeButton.setSingleClickListener {
                this.removeButtonClicked()
            }
            this.binding.imageView.setSingleClickListener {
                // The viewer opens only for an image attachment. signatureFile follows the value's
                // local file, so it is null for a value that was loaded rather than drawn here.
                this.verifyImageAttachmentValue(this.value, {
                    this.viewImage(this.signatureFile)
                })
            }
            this.binding.removeButton.setStyle()
            // Enlarges the small remove button's hit area by the given padding resource.
            this.binding.removeButton.expandTouchableArea(R.dimen.field_image_remove_button_padding)
        }
        return this.binding.root
    }

    override fun supportVariableHeight(): Boolean {
        return true
    }

    override fun updateMetadata() {
        // Uses the configured filename property, or the base name "image" when none is set.
        this.updateFilename(this.filename, DEFAULT_FILENAME)
    }

    //endregion

    //-----------------------------------------//
    //region Private Methods
    //-----------------------------------------//

    private fun removeButtonClicked() {
        this.startRemovingValue()
        // The delegate learns of the activation after remove mode has started.
        this.delegate?.fieldDidBecomeActive(this)
    }

    /**
     * Decides by content type prefix: an AttachmentValue of "image/png" runs isValidCallback, one
     * of "application/pdf" or a non-attachment or null value runs isInvalidCallback if one was
     * given.
     */
    private fun verifyImageAttachmentValue(
            value: Value?,
            isValidCallback: (AttachmentValue) -> Unit,
            isInvalidCallback: (() -> Unit)? = null
    ) {
        if (value is AttachmentValue) {
            if (value.contentType.startsWith("image/")) {
                isValidCallback(value)
            }
            else {
                isInvalidCallback?.invoke()
            }
        }
        else {
            isInvalidCallback?.invoke()
        }
    }

    /**
     * Returns false without touching the value, file or thumbnail when the file exceeds the app's
     * attachment limit; with a limit of 1000 bytes, a 1500-byte file is rejected and the caller
     * shows an error. The whole file is read into memory for the check and the thumbnail.
     */
    private fun setImage(image: File?): Boolean {
        val value: Value? = when (image) {
            null -> {
                this.signatureFile = null

                this.updateThumbnail(null)
                this.binding.removeButton.setVisible(false)

                null
            }
            else -> {
                val bytes = image.readBytes()
                // The size limit comes from the application definition, compared against the raw
                // byte count.
                if (bytes.size > this.context.applicationContext.applicationDef.maxAttachmentSize) {
                    return false
                }
                this.signatureFile = image
                this.binding.removeButton.setVisible(true)

                this.updateThumbnail(bytes)
                // The name combines the filename property with the current property context,
                // falling back to "image", with a "jpeg" extension.
                AttachmentValue(
                        name = AttachmentUtil.filename(
                                this.filename?.let{ property -> Pair(property, this.propertyContext) },
                                DEFAULT_FILENAME,
                                "jpeg"
                        ),
                        contentType = "image/jpeg",
                        file = image
                )
            }
        }
        this.value = value
        // A locally supplied image needs no thumbnail download, so any pending retriever is
        // disposed.
        this.thumbnailRetriever = null
        this.updateButtonsVisibility(this.value != null)
        return true
    }

    private fun updateButtonsVisibility(hasValue: Boolean) {
        this.binding.removeButton.setVisible(hasValue)
    }

    /**
     * Null data shows the signature placeholder drawable instead of a decoded bitmap.
     */
    internal fun updateThumbnail(bitmapData: ByteArray?) {
        if (bitmapData != null) {
            this.binding.imageView.setImageBitmap(BitmapUtil.decodeByteArray(bitmapData))
        }
        else {
            this.binding.imageView.setImageResource(R.drawable.signature_field_default)
        }
    }

    private fun openSignatureEditor() {
        // The tag is this field's id, which onResult compares against so that only the field that
        // opened the editor takes the result.
        InkEditorActivity.presentForResult(
                fragment = this.scene,
                actionMode = InkEditorActivity.ActionMode.MODE_SIGNATURE,
                tag = this.fieldDef.id.stringRepresentation,
                size = InkEditorActivity.signatureCanvasSize,
                timestamp = this.timestamp
        )
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code or another field's tag are ignored, so several
        // signature fields on one scene do not overwrite each other.
        if (requestCode == 97 &&
                data?.getStringExtra("editorTag") == this.fieldDef.id.stringRepresentation) {
            // A cancelled or failed editor result leaves the current value unchanged.
            if (resultCode == Activity.RESULT_OK) {
                val imagePath: String = data.getStringExtra("imagePath")!!
                // setImage returns false only for an oversized file; the previous value stays in
                // place and an error dialog is shown.
                if (!this.setImage(File(imagePath))) {
                    AlertManager(this.scene.requireActivity()).presentError(
                            title = this.scene.getString(R.string.error_title_field_image_too_large),
                            message = this.scene.getString(R.string.error_message_field_image_too_large)
                    )
                }
            }
        }
    }

    //endregion

    //-----------------------------------------//
    //region FieldImageViewer Implementation
    //-----------------------------------------//

    override val imageViewerAttachment: Pair<LocalId, AttachmentValue>?
        get() {
            // Pairs the attachment with the collection's id for the viewer; null when the value is
            // not an attachment.
            return (this.value as? AttachmentValue)?.let{ value -> Pair(this.context.collection.id, value) }
        }

    override val imageViewerImageView: ImageView
        get() = this.binding.imageView

    //---LIFECYCLE---//

    override fun dispose() {
        super.dispose()
        // Assigning null through the setters disposes both retrievers.
        this.thumbnailRetriever = null
        this.attachmentRetriever = null
    }

    //endregion

    //-----------------------------------------//
    //region Companion
    //-----------------------------------------//

    companion object {
        /**
         * Base name used for the attachment and the filename metadata when no filename property is
         * configured.
         */
        private const val DEFAULT_FILENAME = "image"
    }

    //endregion
}
