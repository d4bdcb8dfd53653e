/*
 * Robolectric tests that open existing records and check that their image and video reach the
 * viewers. The image is checked full screen and in the image scene, where each test polls until a
 * bitmap is loaded. The video is checked in the video scene. It is streamed from the server rather
 * than loaded from a file, so the test reads the URI and headers VideoView was given.
 */
package com.pelvonia.hawking.device

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ImageActivity
import com.pelvonia.hawking.scenes.record.ImageRecordScene
import com.pelvonia.hawking.scenes.record.VideoRecordScene
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.DeviceHost.openRecord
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** A record's image and video, shown by the image and video scenes and full screen. */
@RunWith(RobolectricTestRunner::class)
class MediaViewersTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    /**
     * True once the viewer's image view holds a BitmapDrawable with a bitmap; any other drawable
     * or none yields false, so waitUntil keeps polling.
     */
    private fun loaded(viewer: View): Boolean =
        (viewer.findViewById<ImageView>(R.id.ivImageView).drawable as? BitmapDrawable)?.bitmap != null

    @Test
    fun showsARecordsImageFullScreen() {
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Buy milk")
        DeviceHost.tap(bundle.fieldRow("Photo").findViewById(R.id.imageView))
        val intent = shadowOf(bundle).nextStartedActivity
        // For a stored record the viewer gets the attachment's id rather than a local file path.
        assertEquals("a00000000000000000000000001", intent.getStringExtra("attachmentId"))
        val viewer = Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()
        waitUntil { loaded(viewer.findViewById(R.id.ivImageViewer)) }
    }

    @Test
    fun showsARecordsImageInTheImageScene() {
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Fix door")
        ScenesHost.tapSceneButton(bundle, "Image")
        // The scene change is asynchronous, so the top scene is polled before its view is read.
        waitUntil { bundle.topScene is ImageRecordScene }
        waitUntil { loaded(bundle.topScene.requireView()) }
    }

    @Test
    fun streamsARecordsVideoInTheVideoScene() {
        // Adds a record named Clip holding, under the given column id, a file given as name,
        // content type and bytes.
        DeviceHost.addRecord(server, "Clip", mapOf("c0000035" to Triple("clip.mp4", "video/mp4", ByteArray(2048))))
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Clip")
        ScenesHost.tapSceneButton(bundle, "Play")
        waitUntil { bundle.topScene is VideoRecordScene }
        val video = bundle.topScene.requireView().findViewById<VideoView>(R.id.vvVideoView)
        // The VideoView's URI is the server's attachment address under the application URL, so the
        // video is streamed, not copied to the device first.
        assertEquals("${server.applicationUrl}/1/collections/t0000001/attachments/a00000000000000000000000900",
            ReflectionHelpers.getField<Uri>(video, "mUri").toString())
        // The request headers handed to VideoView must carry a non-empty Authorization value, or
        // the server would refuse the stream.
        assertTrue(ReflectionHelpers.getField<Map<String, String>>(video, "mHeaders")["Authorization"]!!.isNotEmpty())
    }
}
