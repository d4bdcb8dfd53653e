/*
 * Robolectric tests for codes that come back from the scanner screen into a field, a query picker
 * and the application selector. The camera and ML Kit can't run here, so scan() builds the
 * ScannerActivity from the intent the caller started. It presses a result on its ScannerFragment
 * and returns that activity's result intent to the caller with receiveResult. Each test drives its
 * screen until the scanner has been asked for, then checks what the returned code changed.
 */
package com.pelvonia.hawking.device

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.activities.BundlesActivity
import com.pelvonia.hawking.activities.ScannerActivity
import com.pelvonia.hawking.fragments.ScannerFragment
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.DeviceHost.layOutTall
import com.pelvonia.testing.DeviceHost.topScene
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    /** Runs the ScannerActivity [caller] started; the user taps the [code] its scanner found (the camera and ML Kit can't run here). */
    private fun scan(caller: Activity, code: String) {
        val request = shadowOf(caller).nextStartedActivityForResult
        // The request must name ScannerActivity explicitly; a missing component throws on the !!
        // here.
        assertEquals(ScannerActivity::class.java.name, request.intent.component!!.className)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, request.intent).setup().get()
        // The fragment is looked up by the container it is placed in, and the cast fails if
        // something else sits there.
        val fragment = scanner.supportFragmentManager.findFragmentById(R.id.flCameraPreviewPlaceholder) as ScannerFragment
        // All three ScanResult values are the same code.
        fragment.onResultPressed(ScanResult(code, code, code))
        // Pressing a result must finish the scanner with RESULT_OK, which is what lets its result
        // intent be forwarded.
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The caller receives the scanner's own result intent against its original request, so the
        // caller's request matching still applies.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
    }

    @Test
    fun aScannedCodeComesBackToTheFieldThatAskedForIt() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Code")
        DeviceHost.tap(row.findViewById(R.id.ivEditIcon))
        // The edit icon started the scanner for this row, so the code lands in this row's label.
        scan(bundle, "A-123")
        assertEquals("A-123", row.findViewById<TextView>(R.id.tvLabel).text.toString())
    }

    @Test
    fun aScannedCodeSearchesTheCollection() {
        // The stand-in's query also holds an unknown sub-query, which searches for its own name: left out here.
        DeviceHost.patchServer(server) { it.replace("%title %code %cat %other", "%title %code %cat") }
        val bundle = DeviceHost.openScene(server)
        DeviceHost.tap(bundle.findViewById(R.id.btnSearch))
        val scene = bundle.topScene.requireView()
        DeviceHost.tap(scene.findViewById(R.id.llQueries))
        val queries = scene.findViewById<RecyclerView>(R.id.rvPreDefined)
        // layOutTall lays the recycler out so it has child views; without a layout getChildAt(0)
        // would be null.
        val query = queries.layOutTall().getChildAt(0)
        DeviceHost.tap(query.findViewById(R.id.llQueryDescription))
        // The picker trigger starts the scanner for this query, and the scanned code becomes its
        // value.
        DeviceHost.tap(query.findViewById(R.id.ibPickerTrigger))
        scan(bundle, "B-002")
        DeviceHost.tap(query.findViewById(R.id.btnQuerySearch))
        val list = scene.findViewById<RecyclerView>(R.id.rvBoxCollection)
        // Searching with the scanned code leaves Fix door in the results and drops Buy milk.
        waitUntil { ScenesHost.texts(list).let { "Fix door" in it && "Buy milk" !in it } }
    }

    @Test
    fun aScannedApplicationCodeOpensTheApplication() {
        val selector = Robolectric.buildActivity(ApplicationSelectorActivity::class.java).setup().get()
        DeviceHost.tap(selector.findViewById<View>(R.id.btnCodeScan).findViewById(R.id.tvLoadingButtonLabel))
        // Scans the application URL with user info inserted after the http scheme.
        scan(selector, server.applicationUrl.replace("http://", "http://admin:admin@"))
        // BundlesActivity is started through the application context, so the application's shadow
        // is polled rather than the selector's.
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className == BundlesActivity::class.java.name }
    }
}
