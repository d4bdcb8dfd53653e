/*
 * Shows a record field's attachment value as a thumbnail, with an optional print button. A
 * subclass supplies the layout, and valueView inflates it once and routes taps to the image viewer
 * and to print. applyValue shows a default bitmap and drops any earlier ThumbnailRetriever, then
 * starts a new retriever only for "image/" content types; that retriever's callback swaps in the
 * loaded bitmap. A FieldPrinter exists only when the printer property is a non-empty string.
 * valueView must run before applyValue, because applyValue uses imageView and printButton, which
 * valueView initializes.
 */
package com.pelvonia.hawking.fields

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.HeightProperty
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.toUnderscore
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either

abstract class AbstractImageViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) : AbstractField(fieldDef, recordId, values, flag, scene, context), FieldImageViewer {

    private lateinit var imageContainerView: View // field에 생성되는 view (imageView + printButton을 포함하는 view)
    private lateinit var imageView: ImageView
    private lateinit var printButton: ImageButton
    /**
     * Kept so the running retriever can be disposed when a new value is applied or the field is
     * disposed.
     */
    private var thumbnailRetriever: ThumbnailRetriever? = null
    private var printer: FieldPrinter? = null

    /**
     * Disposes the current retriever before storing the new one, so only the latest value's
     * retriever is kept; passing null only releases the old one.
     */
    private fun setThumbnailRetriever(value: ThumbnailRetriever?) {
        thumbnailRetriever?.dispose() // 기존에 설정된 retriever가 있다면 dispose
        thumbnailRetriever = value
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // A missing or empty printer property leaves printer null, which hides the print button in
        // applyValue and makes print() return at once.
        val printer = properties.nonEmptyStringPropertyForKey(RecordSceneFieldPropertyKey.printer)
        this.printer = printer?.let { FieldPrinter(this, it, properties) }
    }

    private fun print() {
        val printer = this.printer ?: return
        // Taps are ignored while a job is still running, so repeated taps cannot start overlapping
        // prints.
        if (printer.isPrinting) return
        // Returns quietly when the current value is not an AttachmentValue.
        val (collection, attVal) = getAttachmentValueWithCollection() ?: return
        // Only Left events of the three listed types show an alert; other error types and every
        // Right event are ignored.
        printer.printImage(attVal, collection) { event ->
            when (event) {
                is Either.Left -> when (event.left.type) {
                    FieldPrinterException.Type.NOT_FOUND -> {
                        showPrintError(scene.getString(R.string.image_view_print_message_not_found))
                    }
                    FieldPrinterException.Type.INVALID_CONTENT -> {
                        showPrintError(scene.getString(R.string.image_view_print_message_invalid))
                    }
                    FieldPrinterException.Type.PRINTER_NOT_SUPPORTED -> {
                        showPrintError(scene.getString(R.string.error_message_unsupported_printer))
                    }
                    else -> {}
                }
                else -> {}
            }
        }
    }

    private fun showPrintError(message: String) {
        scene.alertManager.presentAlertDialog(
            title = scene.getString(R.string.image_view_print_error_title),
            message = message
        )
    }

    protected open fun buttonTintColor(): Int {
        return ContextCompat.getColor(scene.requireContext(), android.R.color.white)
    }

    protected open fun thumbnailSize(): ThumbnailSize = ThumbnailSize.medium

    /**
     * Both the default image and each loaded thumbnail pass through this hook via updateThumbnail,
     * so an override affects both.
     */
    protected open fun setThumbnail(thumbnail: Bitmap, imageView: ImageView) {
        imageView.setImageBitmap(thumbnail)
    }

    private fun updateThumbnail(thumbnail: Bitmap) {
        setThumbnail(thumbnail, imageView)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The view is inflated once; later calls return the same container, so the click listeners
        // are never attached twice. With attachToRoot false, contentView only supplies layout
        // params.
        if (!this::imageContainerView.isInitialized) {// 뷰가 생성되지 않았다면
            imageContainerView = inflater.inflate(fieldLayout(), contentView as ViewGroup, false)
            imageView = imageContainerView.findViewById(R.id.imageView)
            printButton = imageContainerView.findViewById(R.id.printButton)

            imageView.setSingleClickListener {
                viewImage()
            }
            printButton.setSingleClickListener {
                print()
            }

        }
        return imageContainerView
    }

    @LayoutRes
    protected abstract fun fieldLayout(): Int

    override fun supportVariableHeight(): Boolean = true
    /**
     * The field may grow taller than its content, but never below the medium height.
     */
    override fun minimumValueHeight(): Int = HeightProperty.medium.height(scene.requireContext())

    override fun applyValue(value: Value?, reset: Boolean) {
        // apply image or default/blank image
        updateThumbnail(defaultThumbnailImage())
        // The reset happens before the attachment check, so a retriever for an earlier value
        // cannot later overwrite the default image of a new non-image value.
        setThumbnailRetriever(null)

        getAttachmentValue()?.let { (collectionID, attachmentValue) ->

            if (attachmentValue.contentType.startsWith("image/")) {
                val thumbnailRetriever = ThumbnailRetriever(context, collectionID, attachmentValue.id, thumbnailSize()) { thumbnail ->
                    updateThumbnail(thumbnail)
                }
                setThumbnailRetriever(thumbnailRetriever)

                // The print button is shown only for image attachments and only when a printer is
                // configured.
                printButton.setVisible(printer != null)

            } else {
                // Non-image attachments keep the default bitmap, and printing stays hidden.
                printButton.setVisible(false)
            }
        } ?: run {
            printButton.setVisible(false)
        }
    }

    protected open fun getClassName(): String {
        return javaClass.simpleName
    }

    /**
     * Derives the drawable name from the class name. For example, "PhotoViewField" matches the
     * regex and becomes "PhotoFieldDefault", and toUnderscore then turns it into the resource
     * name. A class name without the ViewField suffix is passed on unchanged.
     */
    private fun defaultThumbnailImage(): Bitmap {
        val className = getClassName()
        val regex = Regex("""^(\w+)ViewField$""")
        val replacement = """$1FieldDefault"""
        val result = regex.replace(className, replacement)
        val resourceName = result.toUnderscore()
        val bm = BitmapFactory.decodeResource(
            scene.resources, scene.resources.getIdentifier(
                resourceName,
                "drawable", scene.requireActivity().packageName
            )
        )
        return bm
    }

    /**
     * Releases the retriever and the printer after the base cleanup.
     */
    override fun dispose() {
        super.dispose()
        // reset thumbnail retriever
        setThumbnailRetriever(null)
        // dispose field printer
        printer?.dispose()
    }

    override val imageViewerAttachment: Pair<LocalId, AttachmentValue>? get() = getAttachmentValue()

    override val imageViewerImageView: ImageView get() = imageView

    /**
     * Pairs the attachment with the current collection's id. An override may return another
     * collection's id, which getAttachmentValueWithCollection resolves.
     */
    protected open fun getAttachmentValue(): Pair<LocalId, AttachmentValue>? {
        return (value as? AttachmentValue)?.let { attachmentValue ->
            Pair(context.collection.id, attachmentValue)
        }
    }

    private fun getAttachmentValueWithCollection(): Pair<Collection, AttachmentValue>? {
        val (collectionID, attachmentValue) = getAttachmentValue() ?: return null
        // The context's own collection is reused when the ids match; otherwise
        // anotherCollectionById resolves it.
        val collection = if (context.collection.id == collectionID) {
            context.collection
        } else {
            context.anotherCollectionById(collectionID)!!
        }
        return Pair(collection, attachmentValue)
    }

}
