/*
 * Prints an image file by decoding it into a bitmap and sending it to the Android print framework,
 * scaled to fit the page.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.graphics.BitmapFactory
import android.print.PrintAttributes
import androidx.print.PrintHelper
import com.pelvonia.synkron.util.Either
import java.io.File

class ImageFieldPrinterHandler : FieldPrinterHandler {

    override fun print(context: Context, file: File, jobName: String, paperSize: PrintAttributes.MediaSize, completion: (result: Either<FieldPrinterException, Unit>) -> Unit) {
        try {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)

            PrintHelper(context).apply {
                // SCALE_MODE_FIT shows the whole image on the page, leaving margins rather than
                // cropping.
                scaleMode = PrintHelper.SCALE_MODE_FIT
                printBitmap(jobName, bitmap)
            }
        } catch (e: Exception) {
            completion(Either.Left(FieldPrinterException(FieldPrinterException.Type.INVALID_CONTENT)))
        }
    }

}
