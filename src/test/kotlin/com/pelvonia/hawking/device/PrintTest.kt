/*
 * Robolectric tests that print a record's image and PDF, and that report a bad print-log
 * collection, through Android's print system with PrintSpooler shadowing it. The spooler records
 * one entry per job, which the tests compare by name. Jobs are queued asynchronously, so every
 * test polls until the list is non-empty. It then asserts on that list, or on the dialog shown
 * afterwards.
 */
package com.pelvonia.hawking.device

import android.view.View
import com.pelvonia.hawking.R
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.DeviceHost.openRecord
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.PrintSpooler
import com.pelvonia.testing.PrintingWebView
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Printing a record's image and its PDF document through Android's print system. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintSpooler::class])
class PrintTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() {
        DeviceHost.start()
        // PrintSpooler.jobs is reached through the class and lives across tests, so it is emptied
        // first; single() below would fail on a job left by an earlier test.
        PrintSpooler.jobs.clear()
    }

    @Test
    fun printsARecordsImage() {
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Buy milk")
        DeviceHost.tap(bundle.fieldRow("Photo").findViewById(R.id.printButton))
        waitUntil { PrintSpooler.jobs.isNotEmpty() }
        // single() also fails if the tap queued more than one job.
        assertEquals("Photo", PrintSpooler.jobs.single())
    }

    @Test
    fun printsARecordsPdfDocument() {
        // The stand-in's application gives its document view field no printer: this one does.
        DeviceHost.patchServer(server) { it.replace("\"label\":\"Document\"}", "\"label\":\"Document\",\"properties\":{\"printer\":\"com.pelvonia.printer.Default\"}}") }
        // Adds a record named Report holding a PDF, with its bytes shared with DocumentFieldsTest,
        // under the document column.
        DeviceHost.addRecord(server, "Report", mapOf("c0000034" to Triple("report.pdf", "application/pdf", DocumentFieldsTest.PDF)))
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Report")
        // The document row prints through its auxiliary icon rather than a print button.
        DeviceHost.tap(bundle.fieldRow("Document").findViewById<View>(R.id.ivAuxiliaryInteractiveIcon))
        waitUntil { PrintSpooler.jobs.isNotEmpty() }
        assertEquals("Document", PrintSpooler.jobs.single())
    }

    @Test
    @Config(shadows = [PrintingWebView::class])
    fun reportsAnInvalidPrintLogCollectionAfterPrinting() {
        // Points the log reference column at a different column id, so the log collection no
        // longer matches.
        DeviceHost.patchServer(server) { it.replace("\"logReferenceColumnId\":\"c0000051\"", "\"logReferenceColumnId\":\"c0000052\"") }
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Buy milk")
        ScenesHost.tapSceneButton(bundle, "Print")
        waitUntil { PrintSpooler.jobs.isNotEmpty() }
        // The error is reported only after the print job is queued, so the job is awaited first,
        // then the dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(bundle.getString(R.string.error_message_invalid_log_collection) in FieldsHost.latestDialogTexts())
    }
}
