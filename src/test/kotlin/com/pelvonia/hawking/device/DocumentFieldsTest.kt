/*
 * Tests the document field in two ways: picking a file through the system picker, where a file of
 * the wrong type is refused with a dialog, and opening a stored document with a view intent. Picks
 * are answered by handing the bundle a result whose data Uri comes from DeviceHost.shared. PDF
 * supplies the file bytes for both tests.
 */
package com.pelvonia.hawking.device

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelvonia.hawking.R
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.DeviceHost.openRecord
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Picking a document into a record's field, and opening a record's document in another app. */
@RunWith(RobolectricTestRunner::class)
class DocumentFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    @Test
    fun picksADocumentOfAnAllowedTypeOnly() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Document")
        val label = row.findViewById<TextView>(R.id.tvLabel)
        // Taps the edit icon, answers the picker request it started with the file [name], and
        // returns that request so its action and MIME filter can be checked.
        fun pick(name: String): Intent {
            DeviceHost.tap(row.findViewById(R.id.ivEditIcon))
            val request = shadowOf(bundle).nextStartedActivityForResult.intent
            shadowOf(bundle).receiveResult(request, Activity.RESULT_OK, Intent().setData(DeviceHost.shared(name, PDF)))
            return request
        }

        // notes.doc carries the same PDF bytes as report.pdf below, so only the name differs
        // between the refused pick and the accepted one.
        val request = pick("notes.doc")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        assertTrue("application/pdf" in request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!)
        // The refusal shows a dialog and leaves the label empty.
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        assertEquals("", label.text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        pick("report.pdf")
        assertEquals("report.pdf", label.text.toString())
    }

    @Test
    fun opensARecordsDocumentInAnotherApp() {
        DeviceHost.addRecord(server, "Report", mapOf("c0000034" to Triple("report.pdf", "application/pdf", PDF)))
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Report")
        // Taps the row itself, the parent of tvLabel, which opens the document rather than the
        // picker.
        DeviceHost.tap(bundle.fieldRow("Document").findViewById<View>(R.id.tvLabel).parent as View)

        var opened: Intent? = null
        // The view intent starts after the tap returns; the first intent seen is kept.
        waitUntil { shadowOf(bundle).nextStartedActivity?.also { opened = it } != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("application/pdf", opened!!.type)
        // The intent's Uri must read back exactly the bytes stored on the server.
        assertArrayEquals(PDF, RuntimeEnvironment.getApplication().contentResolver.openInputStream(opened!!.data!!)!!.readBytes())
    }

    companion object {
        /**
         * A minimal PDF header and end marker, shared by both tests as file content.
         */
        val PDF = "%PDF-1.4\n%%EOF\n".toByteArray()
    }
}
