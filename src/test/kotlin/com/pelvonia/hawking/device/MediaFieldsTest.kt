/*
 * Robolectric tests that take or pick an image and a video into a new record's field rows and then
 * open the full-screen viewer. Each step taps a row button and reads from the bundle activity's
 * shadow the intent it started for a result. It then feeds a result back with receiveResult, so
 * the field's own result handling runs with no real gallery or camera. Within one test the picked
 * file is replaced by the captured one, and the viewer is checked against the capture.
 */
package com.pelvonia.hawking.device

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ImageActivity
import com.pelvonia.hawking.activities.VideoActivity
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Taking or picking an image and a video into a record's fields, and viewing them full screen. */
@RunWith(RobolectricTestRunner::class)
class MediaFieldsTest {
    /**
     * Started for each test by JUnit; the scenes are opened against it.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * Runs before every test, before any scene is opened.
     */
    @Before
    fun setUp() = DeviceHost.start()

    @Test
    fun picksAndTakesAnImageThenShowsItFullScreen() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Photo")

        DeviceHost.tap(row.findViewById(R.id.albumButton))
        // Each nextStartedActivityForResult call takes the oldest recorded start, so this one is
        // the album pick the tap just made.
        val pick = shadowOf(bundle).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery's answer is a result whose data is the URI of a shared PNG; once it is
        // handled, the row shows its remove button.
        shadowOf(bundle).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(DeviceHost.shared("picked.png", DeviceHost.png())))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.removeButton).visibility)

        DeviceHost.tap(row.findViewById(R.id.cameraButton))
        val capture = shadowOf(bundle).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // Fills the output the capture intent names, then reports OK with null data, since a
        // capture that is given EXTRA_OUTPUT returns no data intent.
        DeviceHost.capture(capture.intent, DeviceHost.png())
        shadowOf(bundle).receiveResult(capture.intent, Activity.RESULT_OK, null)

        DeviceHost.tap(row.findViewById(R.id.imageView))
        val shown = shadowOf(bundle).nextStartedActivity
        // The viewer must be opened on the captured file, not the earlier pick: the output URI's
        // last segment equals the name of the imageFile extra.
        assertEquals(capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment, File(shown.getStringExtra("imageFile")!!).name)
        val viewer = Robolectric.buildActivity(ImageActivity::class.java, shown).setup().get()
        val image = viewer.findViewById<View>(R.id.ivImageViewer).findViewById<ImageView>(R.id.ivImageView)
        // Loading is asynchronous, so this polls until the viewer holds a bitmap 40 pixels wide,
        // the width this test expects from the captured PNG.
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap?.width == 40 }
    }

    @Test
    fun picksAndTakesAVideoThenPlaysItFullScreen() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Video")

        DeviceHost.tap(row.findViewById(R.id.albumButton))
        val pick = shadowOf(bundle).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Unlike the image pick, the video pick also narrows the gallery to the video MIME type.
        assertEquals("video/*", pick.intent.type)
        shadowOf(bundle).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(DeviceHost.shared("picked.mp4", ByteArray(2048))))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivPlayVideo).visibility)

        DeviceHost.tap(row.findViewById(R.id.cameraButton))
        val capture = shadowOf(bundle).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        // The captured video is 4096 bytes against the picked 2048, so its size alone tells which
        // file the player gets.
        DeviceHost.capture(capture.intent, ByteArray(4096))
        shadowOf(bundle).receiveResult(capture.intent, Activity.RESULT_OK, null)

        DeviceHost.tap(row.findViewById(R.id.imageView))
        val player = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(bundle).nextStartedActivity).setup().get()
        val video = player.findViewById<View>(R.id.vvVideoViewer).findViewById<VideoView>(R.id.vvVideoView)
        // VideoView keeps its URI in the private mUri field with no getter, so it is read by
        // reflection; a length of 4096 proves the capture replaced the pick.
        assertEquals(4096, File(ReflectionHelpers.getField<Uri>(video, "mUri").path!!).length())
    }
}
