/*
 * Tests the two scenes that embed a ScannerFragment: a collection scene whose scan opens the
 * record the code names, and a record scene whose scan adds a record with the device's location
 * and a time. Codes are injected through scan, which calls the fragment's onResultPressed in place
 * of a camera result. Each test then waits on topScene for the scene change. The adding test reads
 * back what reached the server through a separate ServerSession.
 */
package com.pelvonia.hawking.device

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.ScannerFragment
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.scenes.collection.BarcodeCollectionScene
import com.pelvonia.hawking.scenes.collection.BoxCollectionScene
import com.pelvonia.hawking.scenes.record.BarcodeRecordScene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.topScene
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The scenes that embed the scanner: scan to open a record, and scan to add one. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScenesTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    /** The camera and ML Kit can't run here: the user taps the code the scene's scanner found. */
    private fun scan(scene: androidx.fragment.app.Fragment, code: String) =
        (scene.childFragmentManager.findFragmentById(R.id.flScannerPlaceholder) as ScannerFragment).onResultPressed(ScanResult(code, code, code))

    @Test
    fun scansACodeAndOpensTheRecordItNames() {
        // The button path Gallery followed by eight Next taps leads to the BarcodeCollectionScene
        // cast below.
        val bundle = DeviceHost.openScene(server, "Gallery", *Array(8) { "Next" })
        val scanner = bundle.topScene as BarcodeCollectionScene
        // B-002 must open a FieldRecordScene showing the record whose text includes Fix door.
        scan(scanner, "B-002")
        waitUntil { bundle.topScene is FieldRecordScene }
        waitUntil { ScenesHost.texts(bundle.topScene.requireView()).contains("Fix door") }
    }

    @Test
    fun scansACodeAndAddsARecordWithItsPlaceAndTime() {
        val bundle = DeviceHost.openScene(server, "Scan to add")
        assertTrue(bundle.topScene is BarcodeRecordScene)
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A GPS fix at 35.5, 139.5 is simulated and the looper idled before scanning, so the added
        // record can carry that latitude.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.5; longitude = 139.5 })
        ShadowLooper.idleMainLooper()
        scan(bundle.topScene, "Q-777")
        waitUntil { bundle.topScene is BoxCollectionScene }

        // A separate session reads the server's records for the scanned code; the upload happens
        // after the scene closes, hence the polling.
        ServerSession(server, "t0000001").use { bob ->
            var added = emptyList<org.json.JSONObject>()
            // Keeps the last result, so the assertions read the same non-empty list that ended the
            // wait.
            waitUntil { bob.records("c0000002", "Q-777").also { added = it }.isNotEmpty() }
            val values = added.single().getJSONObject("values")
            // c0000008 must hold the simulated latitude within 0.001, and c0000005 a value typed
            // DateTime.
            assertEquals(35.5, values.getJSONObject("c0000008").getDouble("latitude"), 0.001)
            assertEquals("DateTime", values.getJSONObject("c0000005").getString("type"))
        }
    }
}
