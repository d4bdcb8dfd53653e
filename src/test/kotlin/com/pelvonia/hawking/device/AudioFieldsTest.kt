/*
 * Tests the audio field of a record scene: recording a note and playing it back, and playing the
 * audio stored on a record. setUp makes every media source report 2000 ms and collects each
 * ShadowMediaPlayer the app creates into players, so assertions can use players.single(). Every
 * tap goes through press, which moves the clock before clicking, because the class comment rules
 * out running the main looper while audio is active.
 */
package com.pelvonia.hawking.device

import android.view.View
import com.pelvonia.hawking.R
import com.pelvonia.synkron.util.Either
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.DeviceHost.fieldRow
import com.pelvonia.testing.DeviceHost.openRecord
import com.pelvonia.testing.DeviceHost.topScene
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

/**
 * Recording audio into a record's field and playing it back, and playing a record's audio. While recording or
 * playing, the app's timers repost themselves at once, so the main looper is not run then: taps only move the clock.
 */
@RunWith(RobolectricTestRunner::class)
class AudioFieldsTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Filled by the create listener in setUp; it is a fresh list for each test, so single()
     * asserts that exactly one player was made in that test.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        DeviceHost.start()
        // MediaInfo(2000, 0): every source lasts 2000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    private fun press(button: View) {
        // Advances the clock by 600 ms, then clicks synchronously; nothing else moves between
        // presses because the looper is not idled.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        button.performClick()
    }

    @Test
    fun recordsAVoiceNoteAndPlaysItBack() {
        val bundle = DeviceHost.openScene(server, "New")
        val row = bundle.fieldRow("Audio")
        // The first press starts recording and isBusy turns Right; the second press stops it,
        // leaving Left and the scene marked modified.
        press(row.findViewById(R.id.btnPrimaryAction))
        assertTrue(bundle.topScene.isBusy() is Either.Right)
        press(row.findViewById(R.id.btnPrimaryAction))
        assertTrue(bundle.topScene.isBusy() is Either.Left)
        assertTrue(bundle.topScene.isModified)

        // The right action plays the recording, which is expected at audio_record.mp4 in the
        // external cache directory.
        press(row.findViewById(R.id.btnRightAction))
        val recording = File(RuntimeEnvironment.getApplication().externalCacheDir, "audio_record.mp4")
        assertEquals(DataSource.toDataSource(recording.absolutePath), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }

    @Test
    fun playsARecordsAudio() {
        // Seeds a record named Voice whose c0000036 value is a 1024-byte file voice.mp4 of type
        // audio/mp4.
        DeviceHost.addRecord(server, "Voice", mapOf("c0000036" to Triple("voice.mp4", "audio/mp4", ByteArray(1024))))
        val bundle = DeviceHost.openScene(server)
        bundle.openRecord("Voice")
        val play = bundle.fieldRow("Audio").findViewById<View>(R.id.btnPrimaryAction)
        // The play button stays disabled for a while after the record opens, so the test waits for
        // it to turn enabled before pressing.
        waitUntil { play.isEnabled }
        press(play)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
    }
}
