/*
 * Tests video fields, with the test answering for the camera app. The record helper taps field
 * i35's camera button, writes a zero-filled file of the given size where the capture Uri points
 * and returns RESULT_OK. The test has an oversized recording refused and accepts a small one. It
 * then saves it as video/mp4 and checks that the view field starts VideoActivity with the stored
 * file.
 */
package com.pelvonia.hawking.fields

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.VideoActivity
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.click
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ServerRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoFieldsTest {
    @get:Rule
    val server = ServerRule()

    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HawkingHost.start(application)
        // Only CAMERA is granted, before the first capture is started.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Taps the camera button and hands back a recording of [size] bytes, as the camera app writes it. */
    private fun record(bundle: BundleActivity, field: View, size: Int) {
        click(field.findViewById(R.id.cameraButton))
        val capture = shadowOf(bundle).nextStartedActivity
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is written under the app's external Pictures directory even for video, named by
        // the last segment of the EXTRA_OUTPUT Uri. Its bytes are all zero, so only its size
        // matters to the checks.
        File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(ByteArray(size))
        shadowOf(bundle).receiveResult(capture, Activity.RESULT_OK, null)
        FieldsHost.idle()
    }

    @Test
    fun recordsChecksTheSizeSavesAndPlaysVideos() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        val video = fieldView(edit, "i35")
        // A recording over the application's 10 MB limit is refused.
        record(bundle, video, 10 * 1024 * 1024 + 1)
        assertTrue(FieldsHost.latestDialogTexts().contains(application.getString(R.string.error_title_field_video_too_large)))
        // The remove button staying GONE shows that the refused recording left the field empty.
        // The 2048-byte recording below makes it VISIBLE.
        assertEquals(View.GONE, video.findViewById<View>(R.id.removeButton).visibility)
        record(bundle, video, 2048)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.removeButton).visibility)

        FieldsHost.tapSceneButton(bundle, "Save")
        val saved = savedValue(edit, 35) as AttachmentValue
        assertEquals("video/mp4", saved.contentType)
        // The view field plays the stored file.
        click(fieldView(FieldsHost.viewRecord(bundle), "v35").findViewById(R.id.imageView))
        val play = shadowOf(bundle).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component!!.className)
        // The imageUrl extra is a file path here. Its length of 2048 bytes matches the accepted
        // recording.
        assertEquals(2048L, File(play.getStringExtra("imageUrl")!!).length())
    }
}
