/*
 * Robolectric test that saves an ink drawing, a signature and a picked document into one record.
 * draw() taps a field's button, checks that the ink editor was requested, writes a small JPEG and
 * returns it as the editor's result, echoing the request's editorTag. document() serves picked
 * files through the app's FileProvider, so a document over the size limit can be refused before a
 * smaller one is taken.
 */
package com.pelvonia.hawking.fields

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.FileProvider
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.InkEditorActivity
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The editor itself is driven in InkEditorActivityTest; here its result is handed back as it returns it. */
@RunWith(RobolectricTestRunner::class)
class DrawingAndDocumentFieldsTest {
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so each use reads the running test's application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = HawkingHost.start(application)

    /** Taps [button], checks the editor's request and hands back a drawing; returns the request. */
    private fun draw(bundle: BundleActivity, button: View): Intent {
        click(button)
        // The editor is started without a request code, yet receiveResult still routes its result
        // back to the bundle.
        val request = shadowOf(bundle).nextStartedActivity
        assertEquals(InkEditorActivity::class.java.name, request.component!!.className)
        // A blank 60 by 30 JPEG at quality 90 stands in for the drawn image.
        val image = File(application.cacheDir, "drawn.jpeg").apply {
            outputStream().use { Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The echoed editorTag tells the bundle which field the image belongs to, and idle() lets
        // it be stored.
        shadowOf(bundle).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(InkEditorActivity.EXTRA_OUT_INK_IMAGE_PATH, image.absolutePath)
            .putExtra(InkEditorActivity.EXTRA_OUT_INK_EDITOR_TAG, request.getStringExtra("editorTag")))
        FieldsHost.idle()
        return request
    }

    /**
     * Writes size zero bytes into the cache and returns an intent whose data is the file's content
     * URI from the com.pelvonia.hawking.provider authority.
     */
    private fun document(name: String, size: Int): Intent = Intent().setData(FileProvider.getUriForFile(application,
        "com.pelvonia.hawking.provider", File(application.cacheDir, name).apply { writeBytes(ByteArray(size)) }))

    @Test
    fun savesInkSignatureAndDocumentWithinTheSizeLimit() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        val ink = draw(bundle, fieldView(edit, "i37").findViewById(R.id.ibInkButton))
        assertEquals(InkEditorActivity.ActionMode.MODE_INK, ink.getSerializableExtra("actionMode"))
        // The signature editor gets the fixed canvas and the field's timestamp setting.
        val signature = draw(bundle, fieldView(edit, "i38").findViewById(R.id.signatureButton))
        assertEquals(InkEditorActivity.ActionMode.MODE_SIGNATURE, signature.getSerializableExtra("actionMode"))
        // The signature request carries an inkSize of 1200x600 and a true timestamp flag.
        assertEquals(listOf("1200x600", true), listOf(signature.getStringExtra("inkSize"), signature.getBooleanExtra("timestamp", false)))

        // A document over the application's 10 MB limit is refused, a smaller one taken.
        val pick = fieldView(edit, "i34").findViewById<View>(R.id.ivEditIcon)
        click(pick)
        // 10 times 1024 times 1024 plus one is 10,485,761 bytes, a single byte over the limit.
        shadowOf(bundle).receiveResult(shadowOf(bundle).nextStartedActivity, Activity.RESULT_OK, document("big.pdf", 10 * 1024 * 1024 + 1))
        FieldsHost.idle()
        assertTrue(FieldsHost.latestDialogTexts().contains(application.getString(R.string.field_document_title_too_large)))
        // The refused document leaves the field's column empty.
        assertNull(edit.recordValues.valueForColumnId(LocalId("c0000034")))
        click(pick)
        shadowOf(bundle).receiveResult(shadowOf(bundle).nextStartedActivity, Activity.RESULT_OK, document("notes.txt", 100))
        FieldsHost.idle()

        FieldsHost.tapSceneButton(bundle, "Update")
        // Columns 37, 38 and 34 must all hold attachments; a cast fails otherwise.
        val saved = listOf(37, 38, 34).map { savedValue(edit, it) as AttachmentValue }
        assertEquals("notes.txt", saved[2].name)
        // Both drawings are stored with an image content type.
        assertTrue(saved.take(2).all { it.contentType.startsWith("image/") })
    }
}
