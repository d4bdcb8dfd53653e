/*
 * Fetches an attachment's file through an AttachmentRetriever and hands it to an image or PDF
 * handler chosen by the entry point. Only one retrieval is held at a time: assigning the retriever
 * property disposes the previous one, so a new request, the retrieval callbacks and dispose all
 * release it the same way. Failures reach the caller's completion as Either.Left.
 */
package com.pelvonia.hawking.fields

import android.print.PrintAttributes
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.paperNamePropertyForKey
import com.pelvonia.hawking.util.print.Printer
import com.pelvonia.hawking.util.retriever.AttachmentRetriever
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.util.Either
import java.io.File

class FieldPrinter(
    private val field: AbstractField,
    private val printer: String,
    properties: Map<RecordSceneFieldPropertyKey, Any>
) {

    var isPrinting: Boolean = false

    private val paperSize: PrintAttributes.MediaSize =
        properties.paperNamePropertyForKey(RecordSceneFieldPropertyKey.paperName).mediaSize

    private var attachmentRetriever: AttachmentRetriever? = null
        set(value) {
            // Inside this setter, field is the property's backing field, not the AbstractField
            // constructor property.
            field?.dispose()
            field = value
        }

    fun printImage(value: AttachmentValue, collection: Collection, completion: (result: Either<FieldPrinterException, Unit>) -> Unit) {
        print(value, collection, ImageFieldPrinterHandler(), completion)
    }

    fun printPDF(value: AttachmentValue, collection: Collection, completion: (result: Either<FieldPrinterException, Unit>) -> Unit) {
        print(value, collection, PDFFieldPrinterHandler(), completion)
    }

    private fun print(value: AttachmentValue, collection: Collection, printerHandler: FieldPrinterHandler, completion: (result: Either<FieldPrinterException, Unit>) -> Unit) {
        attachmentRetriever = AttachmentRetriever(
            collection,
            value.id,
            { _, file: File ->
                attachmentRetriever = null
                // The file is fetched before this check, so an unsupported printer name still
                // costs a full retrieval before failing with PRINTER_NOT_SUPPORTED.
                if (printer == Printer.DEFAULT_PRINTER) {
                    val context = field.scene.requireContext()
                    // On the default printer, reporting the result, success included, is left to
                    // the handler.
                    printerHandler.print(context, file, field.fieldDef.label, paperSize, completion)
                } else {
                    completion(Either.Left(FieldPrinterException(FieldPrinterException.Type.PRINTER_NOT_SUPPORTED)))
                }
            },
            {
                attachmentRetriever = null
                // Any retrieval failure is reported as NOT_FOUND, whatever its cause.
                completion(Either.Left(FieldPrinterException(FieldPrinterException.Type.NOT_FOUND)))
            }
        )
    }

    fun dispose() {
        attachmentRetriever = null
    }

}
