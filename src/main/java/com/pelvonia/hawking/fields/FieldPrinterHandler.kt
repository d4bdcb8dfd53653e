/*
 * Contract for printing a retrieved attachment file with a job name and paper size, with failures
 * reported through the completion callback.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.print.PrintAttributes
import com.pelvonia.synkron.util.Either
import java.io.File

interface FieldPrinterHandler {

    fun print(context: Context, file: File, jobName: String, paperSize: PrintAttributes.MediaSize, completion: (result: Either<FieldPrinterException, Unit>) -> Unit)

}
