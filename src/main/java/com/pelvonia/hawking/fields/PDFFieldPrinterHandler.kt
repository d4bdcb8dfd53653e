/*
 * Sends a PDF file to the Android print framework as a named job at the requested paper size,
 * wrapping the file in a PDFDocumentAdapter.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager

import com.pelvonia.hawking.util.print.PDFDocumentAdapter
import com.pelvonia.synkron.util.Either

import java.io.File

class PDFFieldPrinterHandler : FieldPrinterHandler {

    override fun print(context:Context, file: File, jobName:String, paperSize: PrintAttributes.MediaSize, completion: (Either<FieldPrinterException, Unit>) -> Unit) {

        val printManager = context.getSystemService(Context.PRINT_SERVICE)  as PrintManager

        // When the adapter reports a non-null exception, the completion receives a Left carrying
        // an INVALID_CONTENT FieldPrinterException.
        val adapter = PDFDocumentAdapter(file) {

            ex -> //error handling

            if (ex != null)
                completion(Either.Left(FieldPrinterException(FieldPrinterException.Type.INVALID_CONTENT)))
        }

        // Only the media size is set, and every other attribute keeps the builder default.
        val builder = PrintAttributes.Builder()

        builder.setMediaSize(paperSize)

        val printAttributes = builder.build()

        printManager.print(jobName, adapter, printAttributes)
    }
}
