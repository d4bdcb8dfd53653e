/*
 * Tests the ink and signature buttons of a record field, which open InkEditorActivity and store
 * what is drawn there as the field's image. drawAndSave performs the whole round trip: it starts
 * the editor from the field's request, draws one stroke, confirms saving, and replays the editor's
 * result into the bundle. Each test then decodes the returned image file and checks that the field
 * shows its remove button.
 */
package com.pelvonia.hawking.device

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.InkEditorActivity
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drawing ink and signing in the editor, the result saved as the field's image. */
@RunWith(RobolectricTestRunner::class)
class InkEditorActivityTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    /** Opens the editor from the field's [button], draws a stroke, saves it and hands the result back; returns the image's path. */
    private fun drawAndSave(bundle: BundleActivity, row: View, button: Int): String {
        DeviceHost.tap(row.findViewById(button))
        // The intent of this request both launches the editor and serves as the key for handing
        // the result back.
        val request = shadowOf(bundle).nextStartedActivityForResult
        // Started activities are only recorded, not launched, so the editor is built from the
        // captured intent.
        val editor = Robolectric.buildActivity(InkEditorActivity::class.java, request.intent).setup().get()
        val canvas = editor.findViewById<View>(R.id.vCanvas)
        // All events share one time; the stroke runs diagonally from (20, 20) through (120, 120)
        // to (220, 220).
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_MOVE to 220f, MotionEvent.ACTION_UP to 220f)
            .forEach { (action, at) -> canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, at, 0)) }
        // Closing asks whether to save; the positive button saves and finishes the editor.
        DeviceHost.tap(editor.findViewById(R.id.ibClose))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Delivers the editor's result to the bundle as the answer to the original request, so the
        // field takes the image.
        shadowOf(bundle).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        // The result intent carries the saved image's path, which the caller decodes.
        return shadowOf(editor).resultIntent.getStringExtra(InkEditorActivity.EXTRA_OUT_INK_IMAGE_PATH)!!
    }

    @Test
    fun drawsInkAndSavesItAsTheFieldsImage() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Ink")
        val image = BitmapFactory.decodeFile(drawAndSave(bundle, row, R.id.ibInkButton))
        assertTrue(image.width > 0)
        // Once the field holds an image its remove button becomes visible; the ink and signature
        // rows use different ids for it.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ibRemoveButton).visibility)
    }

    @Test
    fun signsAndSavesTheSignatureAsTheFieldsImage() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Signature")
        val image = BitmapFactory.decodeFile(drawAndSave(bundle, row, R.id.signatureButton))
        // The signature image is as wide as the fixed signatureCanvasSize.
        assertEquals(InkEditorActivity.signatureCanvasSize.width, image.width)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.removeButton).visibility)
    }
}
