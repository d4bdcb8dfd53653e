/*
 * Tests the photo and video record scenes by handing each scene the result its CameraX callback
 * would receive, then checking the record the scene uploads. openCamera opens the scene and fixes
 * the device location first. The test then fetches the scene's private callback field by
 * reflection and invokes it. added waits for the BoxCollectionScene to return and polls the server
 * until a matching record appears. bundle is set by openCamera and read by added, so openCamera
 * must run first.
 */
package com.pelvonia.hawking.device

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.ImageCapture
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.collection.BoxCollectionScene
import com.pelvonia.hawking.scenes.record.CameraRecordScene
import com.pelvonia.hawking.scenes.record.VideoCameraRecordScene
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.topScene
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.ServerSession
import com.pelvonia.testing.waitUntil
import java.io.ByteArrayInputStream
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * The camera scenes: a photo or a video taken becomes a new record with its time and place. CameraX can't run
 * here, so each test hands the scene's capture callback what CameraX would: the saved photo, the finished video.
 */
@RunWith(RobolectricTestRunner::class)
class CameraScenesTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    /**
     * lateinit: calling added before openCamera throws because bundle is not yet set.
     */
    private lateinit var bundle: BundleActivity

    /** Opens the scene behind [button] where the device stands at a known place. */
    private fun openCamera(button: String): Scene {
        bundle = DeviceHost.openScene(server, button)
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fix is simulated and the looper idled before any capture, so the record the scene
        // adds can carry latitude 35.5.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.5; longitude = 139.5 })
        ShadowLooper.idleMainLooper()
        return bundle.topScene
    }

    /** Waits until the scene closed and the record it added reached the server; returns the record's values. */
    private fun added(columnId: String): JSONObject {
        // The scene returning to BoxCollectionScene marks the capture as handled, before the
        // server is polled.
        waitUntil { bundle.topScene is BoxCollectionScene }
        ServerSession(server, "t0000001").use { bob ->
            var values: JSONObject? = null
            waitUntil {
                // Fetches up to 100 records and keeps the first values object that has [columnId]
                // and no c0000001 value.
                val records = bob.request("fetchNextRecords", JSONObject().put("limit", 100)).getJSONArray("records")
                values = (0 until records.length()).map { records.getJSONObject(it).getJSONObject("values") }.firstOrNull { it.has(columnId) && !it.has("c0000001") }
                values != null
            }
            // Every record added by a camera scene must carry the simulated latitude in c0000008
            // and a DateTime value in c0000005.
            assertEquals(35.5, values!!.getJSONObject("c0000008").getDouble("latitude"), 0.001)
            assertEquals("DateTime", values!!.getJSONObject("c0000005").getString("type"))
            // Returns only the asked column's value, for the caller's file checks.
            return values!!.getJSONObject(columnId)
        }
    }

    @Test
    fun takesAPhotoIntoANewRecord() {
        val scene = openCamera("Take photo") as CameraRecordScene
        val saved = Uri.parse("content://media/external/images/media/7")
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // Reading the saved Uri yields the bytes from DeviceHost.png.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(saved, ByteArrayInputStream(DeviceHost.png()))
        // Invokes the scene's private imageSavedCallback as CameraX would after saving the photo
        // at that Uri.
        ReflectionHelpers.getField<ImageCapture.OnImageSavedCallback>(scene, "imageSavedCallback").onImageSaved(ImageCapture.OutputFileResults(saved))

        val photo = added("c0000009")
        // The provider answers photo-7.jpeg and image/jpeg, while the record is expected to hold
        // photo-7.png of type image/png.
        assertEquals("photo-7.png", photo.getString("name"))
        assertEquals("image/png", photo.getString("contentType"))
    }

    @Test
    fun recordsAVideoIntoANewRecord() {
        val scene = openCamera("Record video") as VideoCameraRecordScene
        // A 4096-byte temporary file serves as the finished video; its size is what the record
        // must report.
        val video = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(4096)) }
        // Looks up the declared static method [name] with the given parameter types, makes it
        // accessible and invokes it with no receiver; the result is cast unchecked to T.
        fun <T> make(type: Class<T>, name: String, vararg args: Pair<Class<*>, Any?>): T =
            type.getDeclaredMethod(name, *args.map { it.first }.toTypedArray()).apply { isAccessible = true }.invoke(null, *args.map { it.second }.toTypedArray()) as T
        // Recording stats that report 4096 bytes, built over audio stats in the active state with
        // no error cause.
        val stats = make(RecordingStats::class.java, "of", java.lang.Long.TYPE to 1L, java.lang.Long.TYPE to 4096L,
            AudioStats::class.java to make(AudioStats::class.java, "of", Integer.TYPE to AudioStats.AUDIO_STATE_ACTIVE, Throwable::class.java to null, java.lang.Double.TYPE to 0.0, java.lang.Long.TYPE to 0L))
        // A finalize event whose output options and output Uri both point at the temporary file.
        val finished = make(VideoRecordEvent::class.java, "finalize", OutputOptions::class.java to FileOutputOptions.Builder(video).build(),
            RecordingStats::class.java to stats, OutputResults::class.java to make(OutputResults::class.java, "of", Uri::class.java to Uri.fromFile(video)))
        // Hands the event to the scene's private captureListener, as the recorder would when
        // recording ends.
        ReflectionHelpers.getField<Consumer<VideoRecordEvent>>(scene, "captureListener").accept(finished)

        val clip = added("c0000035")
        // The stored clip must report the 4096 bytes written above.
        assertEquals(4096, clip.getInt("size"))
    }

    /** MediaStore's provider, for the one photo CameraX saved there. */
    class MediaStoreStandIn : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever the Uri, projection or selection, returns one row whose
         * DISPLAY_NAME is photo-7.jpeg.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)).apply { addRow(arrayOf("photo-7.jpeg")) }
        /**
         * The same type for every Uri.
         */
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * insert returns no Uri, and delete and update report zero rows changed.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
