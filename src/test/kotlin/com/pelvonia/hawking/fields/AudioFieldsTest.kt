/*
 * Robolectric tests for an audio field: recording it, refusing to save mid-recording, saving and
 * playing back, and rejecting a missing required audio. The microphone permission is granted up
 * front. The recorder's output file is written by the test, since MediaRecorder records nothing
 * here. Each click is preceded by a clock advance, so the recorder sees time pass between start,
 * save attempt and stop.
 */
package com.pelvonia.hawking.fields

import android.Manifest
import android.view.View
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.bundle.SceneButton
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.FieldsHost
import com.pelvonia.testing.FieldsHost.fieldView
import com.pelvonia.testing.FieldsHost.invalidMessage
import com.pelvonia.testing.FieldsHost.savedValue
import com.pelvonia.testing.HawkingHost
import com.pelvonia.testing.ScenesHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class AudioFieldsTest {
    @get:Rule
    val server = ServerRule()

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        HawkingHost.start(application)
        // Granting RECORD_AUDIO before any scene opens lets the record button start recording at
        // once.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /** While recording, the recorder's clock ticks on every pass of the main looper: only the clock is moved. */
    private fun later() = ShadowSystemClock.advanceBy(Duration.ofMillis(600))

    @Test
    fun recordsBlocksSavingWhileRecordingThenSavesAndLoadsTheAudio() {
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        val record = fieldView(edit, "i36").findViewById<View>(R.id.btnPrimaryAction)
        // Each later() moves the clock 600 ms, so the clicks below fall at distinct times.
        later()
        // The first click starts recording; the same button stops it.
        record.performClick()
        // The microphone's output, as MediaRecorder writes it.
        File(application.externalCacheDir, "audio_record.mp4").writeBytes(ByteArray(4096))
        // Saving while recording tells why not and keeps the scene.
        later()
        // The Save scene button is found in the toolbar and clicked directly, and the test checks
        // right after that the edit scene stayed on top.
        ScenesHost.views(bundle.findViewById(R.id.rlBundleToolbar), SceneButton::class.java).first { it.sceneButtonDef?.label == "Save" }.performClick()
        assertSame(edit, FieldsHost.topScene(bundle))
        assertTrue(FieldsHost.latestDialogTexts().contains(application.getString(R.string.audio_record_field_is_recording_message)))
        later()
        // The second click stops recording, and idle() lets the recorded file be taken into the
        // field.
        record.performClick()
        FieldsHost.idle()

        FieldsHost.tapSceneButton(bundle, "Save")
        // Column 36 holds the saved audio as an attachment typed audio/mp4.
        val saved = savedValue(edit, 36) as AttachmentValue
        assertEquals("audio/mp4", saved.contentType)
        // The view field loads the stored audio, ready to play.
        val player = fieldView(FieldsHost.viewRecord(bundle), "v36")
        // Playback loads asynchronously; the play button is enabled only once the stored audio is
        // ready.
        waitUntil { player.findViewById<View>(R.id.btnPrimaryAction).isEnabled }
    }

    @Test
    fun keepsTheFormWhileARequiredAudioIsMissing() {
        // Adds required to the audio field's properties, next to its maximumDuration of 30.
        DeviceHost.patchServer(server) { it.replace("\"properties\":{\"maximumDuration\":30}", "\"properties\":{\"maximumDuration\":30,\"required\":true}") }
        val bundle = FieldsHost.openItemsBundle(server)
        FieldsHost.viewRecord(bundle)
        val edit = FieldsHost.editRecord(bundle)
        // Updating with no audio recorded must fail validation.
        FieldsHost.tapSceneButton(bundle, "Update")
        assertSame(edit, FieldsHost.topScene(bundle))
        // The edit scene stays on top and the audio field shows the missing-value message.
        assertEquals(application.getString(R.string.audio_input_missing_value), invalidMessage(fieldView(edit, "i36")))
    }
}
