/*
 * Robolectric test that reads NFC tags into a record's field the way foreground dispatch delivers
 * them. Setup enables NFC on the emulated device. The test then taps the field's edit icon, which
 * readies it for a tag. It sends an ACTION_NDEF_DISCOVERED intent straight to the bundle
 * activity's onNewIntent and reads the text the field then shows.
 */
package com.pelvonia.hawking.device

import android.app.Instrumentation
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.widget.TextView
import com.pelvonia.hawking.R
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Reading an NFC tag into a record's field, through the foreground dispatch's new intent. */
@RunWith(RobolectricTestRunner::class)
class NFCInputFieldTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() {
        // DeviceHost is started before the NFC shadows are changed.
        DeviceHost.start()
        val application = RuntimeEnvironment.getApplication()
        // The feature is declared before getDefaultAdapter is called, and the adapter it returns
        // is enabled, so the field sees NFC as on.
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(application)).setEnabled(true)
    }

    @Test
    fun readsATextTagAndThenAUriTagIntoTheField() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Tag")
        // Each read taps the edit icon again, so the field waits for a tag anew, and wraps the
        // record in a single NdefMessage.
        fun read(record: NdefRecord): String {
            DeviceHost.tap(row.findViewById(R.id.ivEditIcon))
            val tag = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(record)))
            // Calls onNewIntent on the activity directly, as the system does for an activity that
            // holds foreground dispatch.
            Instrumentation().callActivityOnNewIntent(bundle, tag)
            return row.findViewById<TextView>(R.id.tvLabel).text.toString()
        }
        // A text record's payload carries a language code before the text; only the text itself
        // lands in the label.
        assertEquals("Shelf 42", read(NdefRecord.createTextRecord("en", "Shelf 42")))
        // Read after the text tag, a URI record replaces the earlier text with its full URI.
        assertEquals("https://example.com/item/7", read(NdefRecord.createUri("https://example.com/item/7")))
    }
}
