/*
 * Drives the image fields of the record view and edit scenes against the rule's server. It plays
 * the part of the camera and picker apps by answering their started intents through Robolectric's
 * shadow activity. One test removes the image in field i09, then takes a new photo into it and has
 * an oversized pick refused on i39. It then saves, opens the saved image full screen and presses
 * back while sizing work is still pending. The other test checks that stopping a shake runs its
 * end callback once.
 */
package com.pelvonia.hawking.fields

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ImageActivity
import com.pelvonia.hawking.util.shake
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import java.io.File
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImageFieldsTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Read on every use rather than stored, so each access asks RuntimeEnvironment for the current
     * test's application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HawkingHost.start(application)
        // Granted in setUp, before any scene opens, so the shadow application's permission checks
        // already pass when the camera and album buttons are tapped.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /**
     * Writes a real, decodable 40 by 30 PNG. PNG is lossless, so the quality argument of 100 has
     * no effect on the bytes.
     */
    private fun png(file: File) = file.outputStream().use {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Test
    fun removesRefusesOversizedTakesAndSavesImages() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        // Removing takes two taps.
        val photo = fieldView(edit, "i09")
        click(photo.findViewById(R.id.removeButton))
        click(photo.findViewById(R.id.removeButton))
        // The remove button's visibility is checked on the same view found before the two taps, so
        // the field must update that view in place.
        assertEquals(View.GONE, photo.findViewById<View>(R.id.removeButton).visibility)
        // The camera app writes the picture into the file the field hands it.
        click(photo.findViewById(R.id.cameraButton))
        val capture = shadowOf(bundle).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The photo's file name is the last path segment of the EXTRA_OUTPUT Uri the field handed
        // out. The PNG is written under the app's external Pictures directory before the result is
        // delivered.
        val output = capture.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        png(File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        // RESULT_OK with null data, as a capture that writes to EXTRA_OUTPUT returns, so the
        // picture must already be in the file when this call is made.
        shadowOf(bundle).receiveResult(capture, Activity.RESULT_OK, null)
        FieldsHost.idle()
        // A picked image over the application's 10 MB limit is refused.
        click(fieldView(edit, "i39").findViewById(R.id.albumButton))
        val pick = shadowOf(bundle).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over 10 MiB. The bytes are all zero,
        // so the too-large dialog checked below can only come from the file's size.
        val huge = File(application.cacheDir, "huge.png").apply { writeBytes(ByteArray(10 * 1024 * 1024 + 1)) }
        // FileProvider.getUriForFile throws IllegalArgumentException unless the provider with this
        // authority covers the cache directory.
        shadowOf(bundle).receiveResult(pick, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(application, "com.pelvonia.hawking.provider", huge)))
        FieldsHost.idle()
        assertTrue(FieldsHost.latestDialogTexts().contains(application.getString(R.string.error_title_field_image_too_large)))

        FieldsHost.tapSceneButton(bundle, "Save")
        // Field 9 holds the captured photo as an attachment typed image/png. Field 39 is read back
        // as null because its pick was refused.
        val taken = savedValue(edit, 9) as AttachmentValue
        assertEquals("image/png", taken.contentType)
        assertNull(savedValue(edit, 39))

        // Tapping the saved image opens it full screen.
        click(fieldView(FieldsHost.viewRecord(bundle), "v09").findViewById(R.id.imageView))
        val full = shadowOf(bundle).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, full.component!!.className)
        // The full-screen activity learns which image to show from the attachment id string in its
        // attachmentId extra.
        assertEquals(taken.id.stringRepresentation, full.getStringExtra("attachmentId"))

        // Back right after a frame that laid out the full image field: its posted sizing skips the left scene.
        AppHost.rows(FieldsHost.topScene(bundle).requireView().findViewById(R.id.rvFieldsCollection))
        // No idle runs between laying out the rows and pressing back, so the posted sizing is
        // still queued when the scene leaves. The idle that follows runs it, and the test passes
        // as long as nothing throws.
        bundle.onBackPressed()
        FieldsHost.idle()
    }

    @Test
    fun stoppingAShakeEndsItOnce() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val image = fieldView(FieldsHost.editRecord(bundle), "i09").findViewById<View>(R.id.imageView)
        var ends = 0
        image.shake { ends++ }
        image.shake(stopShaking = true) { ends++ }
        // Idling the main looper for a second lets the shake run out. The counter adds up calls
        // from both callbacks, so 1 means a single end in total, and translationX must be back at
        // 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, ends)
        assertEquals(0f, image.translationX)
    }
}
