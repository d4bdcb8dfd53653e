/*
 * Shows a document attachment as a label. Opening it hands the document to an external viewer, and
 * PDFs can also be printed. `openValue` uses the locally stored attachment file when there is one.
 * Otherwise it starts an `AttachmentRetriever` whose callbacks either present the file or report
 * the error. The `attachmentRetriever` setter disposes the previous retriever on every assignment.
 * Setting the field to null from a callback, `applyValue` or `dispose` therefore also ends that
 * retriever. The optional `FieldPrinter` exists only when a printer type is configured, and is
 * used through the auxiliary icon and action.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.synkron.model.Attachment
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import java.io.File

class DocumentViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * A non-null value means a download is in progress and blocks further opens.
     */
    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            // Disposes the previous retriever before replacing it, including when the new value is
            // null.
            field?.dispose()
            field = value
        }

    /**
     * Stays null unless the `printer` property is a non-empty string.
     */
    private var printer: FieldPrinter? = null

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        val printerType = properties.nonEmptyStringPropertyForKey(RecordSceneFieldPropertyKey.printer)
        if (printerType != null) {
            printer = FieldPrinter(this, printerType, properties)
        }
    }

    override fun auxiliaryInteractiveIconImage(value: Value): Bitmap? {
        // The print icon appears only when a printer is configured and the value is a PDF
        // attachment.
        return if (printer != null && isPrintable(value)) {
            BitmapFactory.decodeResource(scene.resources, R.drawable.document_view_field_print_icon)
        } else {
            null
        }
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        super.applyValue(value, reset)
        // A new value drops any download still pending for the old one.
        attachmentRetriever = null
    }

    override fun openValue(value: Value) {
        // Taps made while a download is in progress do nothing.
        if (attachmentRetriever != null) return
        val attachmentValue = value as? AttachmentValue ?: return
        val collection = context.collection
        val id = attachmentValue.id
        // A local copy is presented at once; only when there is none does a retrieval start.
        val (attachment, file) = collection.attachmentWithFile(id, false) ?: run {
            attachmentRetriever = AttachmentRetriever(
                collection, id,
                { retrievedAttachment, resultFile ->
                    attachmentRetriever = null
                    // The retriever is cleared before presenting, so the next tap is not blocked.
                    presentAttachment(retrievedAttachment, resultFile)
                },
                { error ->
                    attachmentRetriever = null
                    val context = scene.requireContext()
                    // The not-found response code gets a specific message; other errors use
                    // whatever `presentWebApiError` shows by default.
                    val errorMap = mapOf(WebAPIResponseCode.ATTACHMENT_NOT_FOUND to context.getString(R.string.error_message_document_not_found))
                    AlertManager(scene.requireActivity()).presentWebApiError(error, context.getString(R.string.error_title_failed_to_open_document), errorMap)
                }
            )
            return
        }
        presentAttachment(attachment, file)
    }

    override fun auxiliaryOpenValue(value: Value) {
        (printer?.takeIf { !it.isPrinting && isPrintable(value) })?.printPDF(value as AttachmentValue, context.collection) {
            if (it is Either.Left) {
                when (it.left.type) {
                    FieldPrinterException.Type.NOT_FOUND -> showPrintError(scene.getString(R.string.document_view_print_message_not_found))
                    FieldPrinterException.Type.INVALID_CONTENT -> showPrintError(scene.getString(R.string.document_view_print_message_invalid))
                    FieldPrinterException.Type.PRINTER_NOT_SUPPORTED -> showPrintError(scene.getString(R.string.error_message_unsupported_printer))
                    else -> {
                    }
                }
            }
        }
    }

    private fun showPrintError(message: String) {
        scene.alertManager.presentAlertDialog(scene.getString(R.string.document_view_print_error_title), message)
    }

    private fun presentAttachment(attachment: Attachment, file: File) {
        val context: Context = scene.requireContext()
        // The file is exposed through the app's `FileProvider` authority; the read-grant flag lets
        // the viewer app open the URI.
        val uri: Uri = FileProvider.getUriForFile(context, "com.pelvonia.hawking.provider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, attachment.contentType)
        }
        scene.openCommonIntent(intent, scene.getString(R.string.error_title_failed_to_open_document))
    }

    private fun isPrintable(value: Value): Boolean {
        val attachmentValue = value as? AttachmentValue
        // The content type must equal "application/pdf" exactly; non-attachment values are never
        // printable.
        return attachmentValue?.contentType == "application/pdf"
    }

    override fun dispose() {
        super.dispose()
        // Clearing the retriever through its setter disposes any download still in progress.
        attachmentRetriever = null
        printer?.dispose()
    }
}
