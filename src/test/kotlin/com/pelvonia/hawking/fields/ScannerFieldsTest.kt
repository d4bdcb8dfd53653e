/*
 * Tests fields filled by scanning, with the test answering for ScannerActivity. The scan helper
 * taps a field's scan icon, checks that the scanner was started and sends a ScanResult back
 * through the activity result. One test clears a required code, sees the update refused, then
 * scans four fields and checks what each one saves. The other test patches the server's definition
 * so the code field is readonly, then checks that tapping clear leaves its text in place.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.converters.ScanResultConverter
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.invalidMessage
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerFieldsTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = HawkingHost.start(RuntimeEnvironment.getApplication())

    /** Taps the field's scan button and hands back what ScannerActivity returns for [text]. */
    private fun scan(bundle: BundleActivity, scene: FieldRecordScene, fieldId: String, text: String) {
        click(fieldView(scene, fieldId).findViewById(R.id.ivEditIcon))
        val request = shadowOf(bundle).nextStartedActivity
        assertEquals(ScannerActivity::class.java.name, request.component!!.className)
        // Runs the request's own converter extra over the text, as the scanner would. With no
        // converter, or a null result from convert, all three parts of the ScanResult are the raw
        // text.
        val result = (request.getSerializableExtra("converter") as ScanResultConverter?)?.convert(text) ?: ScanResult(text, text, text)
        // The request's actionName is copied back unchanged in the result, next to the scanResult
        // extra.
        shadowOf(bundle).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra("scanResult", result).putExtra("actionName", request.getStringExtra("actionName")))
        FieldsHost.idle()
    }

    @Test
    fun takesBackScannedCodesTextsAndNumbers() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        // The required code, once cleared, keeps the record from being saved ("Update" keeps the
        // record, where "Save" would upsert a new one for a new code).
        click(fieldView(edit, "i02").findViewById(R.id.ivClearIcon))
        FieldsHost.tapSceneButton(bundle, "Update")
        // The edit scene staying on top, together with the invalid message on i02, shows that the
        // update was refused.
        assertSame(edit, FieldsHost.topScene(bundle))
        assertNotNull(invalidMessage(fieldView(edit, "i02")))

        // Each result goes to the field that asked for it, through its own converter.
        scan(bundle, edit, "i02", "A-009")
        scan(bundle, edit, "i26", "https://example.com/qr")
        // Field 27's converter keeps only AB12 out of lot AB12 x, and field 33's turns Qty 1,234
        // pcs into the number 1234, as the assertions below check.
        scan(bundle, edit, "i27", "lot AB12 x")
        scan(bundle, edit, "i33", "Qty 1,234 pcs")
        FieldsHost.tapSceneButton(bundle, "Update")
        assertEquals(listOf("A-009", "https://example.com/qr", "AB12"), listOf(2, 26, 27).map { savedValue(edit, it)!!.stringValue })
        // The stored number is compared through toLong, so the check does not depend on the
        // numeric type NumberValue holds.
        assertEquals(1234L, (savedValue(edit, 33) as NumberValue).value.toLong())
    }

    @Test
    fun keepsAReadonlyCodeWhenItsClearIconIsTapped() {
        // Adds readonly to the field definition by exact text replacement. It must run before
        // openItemsBundle so the bundle loads the patched definition. If the fragment is not
        // found, String.replace leaves the text unchanged.
        DeviceHost.patchServer(server) { it.replace("\"barcodeType\":\"barcode\",\"manual\":true}", "\"barcodeType\":\"barcode\",\"manual\":true,\"readonly\":true}") }
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val code = fieldView(FieldsHost.editRecord(bundle), "i02")
        click(code.findViewById(R.id.ivClearIcon))
        // The label still shows the stored code after the clear icon is tapped.
        assertEquals("A-001", code.findViewById<TextView>(R.id.tvLabel).text.toString())
    }
}
