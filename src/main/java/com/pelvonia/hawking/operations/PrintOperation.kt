/*
 * Prints a record by turning it into HTML with a PrintFormatter, loading that HTML into an
 * off-screen WebView, and handing the WebView's print adapter to the system PrintManager once the
 * page has loaded. The printer, paper, insets, header, footer, style, formatters, copy count and
 * logger are read from the operation definition's properties when the operation is built. execute
 * checks its inputs, formats and prints inside the caller's coroutine scope, and reports the
 * outcome through completion. Only the default printer is handled; any other printer value ends in
 * an unsupported-printer error.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.OperationPropertyKey
import com.pelvonia.hawking.model.RecordSceneDef
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.model.property.objectPropertyForKey
import com.pelvonia.hawking.model.property.paperNamePropertyForKey
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.operations.print.PrintFormatter
import com.pelvonia.hawking.operations.print.PrintFormatterDelegate
import com.pelvonia.hawking.parser.ApplicationParser
import com.pelvonia.hawking.util.print.Printer
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.toMap

import org.json.JSONObject

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrintOperation(operationDef: OperationDef): Operation(operationDef) {

    /**
     * Compared against Printer.DEFAULT_PRINTER once the page has loaded; a null or any other value
     * leads to an UNSUPPORTED_PRINTER failure instead of printing.
     */
    private val printer: String? = operationDef.properties.stringPropertyForKey(OperationPropertyKey.printer)

    /**
     * Becomes the media size of the PrintAttributes passed to PrintManager in print.
     */
    private val paperSize = operationDef.properties.paperNamePropertyForKey(OperationPropertyKey.paperName).mediaSize

    // insets are given in points and converted to mils (1/1000 inch)
    private val paperInsets = listOf(
        OperationPropertyKey.paperInsetLeft,
        OperationPropertyKey.paperInsetTop,
        OperationPropertyKey.paperInsetRight,
        OperationPropertyKey.paperInsetBottom,
    ).map { operationDef.properties.numberValueForKey(it)?.let { (it.toDouble() * 1000 / 72).roundToInt() } ?: 0 }.let {
        // Example: an inset of 36 points gives 36 * 1000 / 72 = 500 mils, and a missing inset
        // gives 0. The list order left, top, right, bottom matches the Margins constructor
        // arguments.
        PrintAttributes.Margins(it[0], it[1], it[2], it[3])
    }

    /**
     * Kept unevaluated here because its value depends on the record and values, so it is resolved
     * anew on every execute.
     */
    private val copy = operationDef.properties.propertyForKey(OperationPropertyKey.printCopy)

    private val printHeader = operationDef.properties.stringPropertyForKey(OperationPropertyKey.header)

    private val printFooter = operationDef.properties.stringPropertyForKey(OperationPropertyKey.footer)

    private val printStyle = operationDef.properties.stringPropertyForKey(OperationPropertyKey.style)

    /**
     * Entries whose value is not a JSONObject are dropped, and the whole map is null when the
     * property is absent.
     */
    private val formatters: Map<LocalId, Formatter>? = operationDef.properties.objectPropertyForKey(OperationPropertyKey.formatters)?.toMap()?.entries?.mapNotNull { entry ->
        val formatter = (entry.value as? JSONObject)?.let { ApplicationParser.parseFormatter(it).createFormatter() }
        formatter?.let { LocalId(entry.key) to formatter }
    }?.toMap()
    /**
     * May be null, in which case nothing is logged after printing.
     */
    private val logger = PrintLogger.build(operationDef.properties)

    override fun execute(
        collectionContext: BundleCollectionContext,
        record: Record?,
        values: Values?,
        context: Context,
        operationContext: OperationContext?,
        scope: CoroutineScope,
        userInteractionRunner: OperationUserInteractionRunner,
        notify: (String) -> Unit,
        completion: (Either<Throwable, Record?>) -> Unit
    ) {
        // These checks finish through completion with an error and launch no work.
        if (record == null) return completion(Either.Left(OperationException(OperationException.Type.INVALID_RECORD, context)))
        if (values == null) return completion(Either.Left(OperationException(OperationException.Type.INVALID_VALUES, context)))

        val delegate = PrintFormatterDelegate(scope)
        val formatter = PrintFormatter(printHeader, printFooter, printStyle, formatters, delegate)

        val propertyContext = PropertyContext(collectionContext, record.id, values)
        // Example: a copy value of 3 gives 3 copies, while 0, a negative number or a non-Int
        // result such as a Double all give 1.
        val numberOfCopies = max(1, (copy?.value(propertyContext) as? Int) ?: 1)

        scope.launch {
            // format once more if the delegate was not ready after the first pass
            var html = formatDocument(formatter, values, record, collectionContext, operationContext, numberOfCopies)
            // ready() is checked only once, so there are at most two passes, and the second result
            // is used even if the delegate is still not ready.
            if (!delegate.ready()) {
                html = formatDocument(formatter, values, record, collectionContext, operationContext, numberOfCopies)
            }

            // The delegate is disposed once formatting is over, before the WebView exists; nothing
            // later uses it.
            delegate.dispose()

            val webview = WebView(context)
            // Lets scripts contained in the generated HTML run before the page is printed.
            webview.settings.javaScriptEnabled = true
            webview.webViewClient = object: WebViewClient() {

                // Printing starts only here, after the HTML has finished loading, so the print
                // adapter sees the rendered content.
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    if (printer == Printer.DEFAULT_PRINTER) {
                        // print suspends until the system print flow finishes; the view is
                        // destroyed in finally whether printing succeeds or throws.
                        scope.launch {
                            try {
                                print(context, record.id.stringRepresentation, view)
                                try {
                                    logger?.log(collectionContext, record, context)
                                } catch (e: Exception) {
                                    // A logging failure is reported as an error even though the
                                    // print job has already finished.
                                    completion(Either.Left(e))
                                    return@launch
                                }
                                completion(Either.Right(record))
                            } finally {
                                view.destroy()
                            }
                        }
                    } else {
                        // For a non-default printer the view is destroyed right away, without
                        // printing.
                        completion(Either.Left(PrintOperationException(PrintOperationException.Type.UNSUPPORTED_PRINTER, context)))
                        view.destroy()
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                    // Returning false lets the WebView load any navigation itself.
                    return false
                }
            }

            // A null base URL means the document has no origin to resolve relative links against;
            // the HTML string is declared as UTF-8.
            webview.loadDataWithBaseURL(null, html, "text/HTML", Charsets.UTF_8.name(), null)
        }
    }

    private suspend fun formatDocument(formatter: PrintFormatter, values: Values, record: Record, collectionContext: BundleCollectionContext, operationContext: OperationContext?, numberOfCopies: Int): String {
        // The scene definition is passed only when it is a RecordSceneDef, otherwise null.
        return formatter.format(values, record, collectionContext, operationContext?.sceneDef as? RecordSceneDef, operationContext?.fieldDefs, numberOfCopies)
    }

    /**
     * Suspends the caller until the system calls onFinish on the print job.
     */
    private suspend fun print(context: Context, jobName: String, webview: WebView) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The insets are applied as minimum margins, along with the configured media size.
        val printAttributes: PrintAttributes = PrintAttributes.Builder().setMediaSize(paperSize)
            .setMinMargins(paperInsets).build()

        val printAdapter = webview.createPrintDocumentAdapter(jobName)

        suspendCoroutine<Unit> {
            // Each callback is forwarded unchanged to the WebView's adapter; the wrapper exists so
            // that onFinish can resume the suspended coroutine.
            printManager.print(jobName, object: PrintDocumentAdapter() {

                override fun onStart() {
                    printAdapter.onStart()
                }

                override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) {
                    printAdapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras)
                }

                override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?, callback: WriteResultCallback?) {
                    printAdapter.onWrite(pages, destination, cancellationSignal, callback)
                }

                override fun onFinish() {
                    printAdapter.onFinish()
                    it.resume(Unit)
                }
            }, printAttributes)
        }
    }
}
