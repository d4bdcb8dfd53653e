/*
 * Hands an existing file to the Android print framework unchanged and reports the outcome through
 * a completion callback. The framework calls onLayout, then onWrite, then onFinish. onLayout
 * declares a document with an unknown page count, and onWrite copies the file's bytes straight
 * into the destination descriptor. Any exception from the copy is kept in printException, so
 * onFinish passes it, or null, to completion.
 */
package com.pelvonia.hawking.util.print

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class PDFDocumentAdapter(private val file: File,
                         private val completion: ((e: Exception?) -> Unit)): PrintDocumentAdapter() {
    /**
     * Set only by the catch block in onWrite and read in onFinish, so a successful write leaves it
     * null.
     */
    private var printException: Exception? = null

    override fun onLayout(oldAttributes: PrintAttributes?,
                          newAttributes: PrintAttributes?,
                          cancellationSignal: CancellationSignal,
                          callback: LayoutResultCallback,
                          extras: Bundle?) {
        if (cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }

        val info = PrintDocumentInfo.Builder(" file name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(-1)
                .build()
        // The layout counts as changed whenever the old and new attributes differ, which makes the
        // framework ask for the content again.
        callback.onLayoutFinished(info, (oldAttributes != newAttributes))
    }

    override fun onWrite(pages: Array<PageRange>,
                         destination: ParcelFileDescriptor,
                         cancellationSignal: CancellationSignal,
                         callback: WriteResultCallback) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            inputStream = FileInputStream(file)
            outputStream = FileOutputStream(destination.fileDescriptor)

            // The whole file is copied before cancellation is checked, so a cancelled job still
            // writes every byte.
            inputStream.copyTo(outputStream)
            if (cancellationSignal.isCanceled) callback.onWriteCancelled()
            else callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            this.printException = e
            callback.onWriteFailed(e.message)
        } finally {
            // Both streams are null-safe here because opening either one may have thrown before it
            // was assigned.
            inputStream?.close()
            outputStream?.close()
        }
    }

    override fun onFinish() {
        completion(printException)
    }

}
