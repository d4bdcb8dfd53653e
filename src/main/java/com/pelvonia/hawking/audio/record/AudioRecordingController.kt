/*
 * Coordinates recording and playback of one audio file behind a view with record, play and delete
 * buttons, using Idle, Recording and Playing states. Taps are routed by the current state.
 * Starting a recording goes through the delegate, which asks for permission or confirms
 * overwriting an existing file, then calls back onRecordOverrideConfirmed or onPermissionsGranted.
 * AudioRecorder and AudioPlayer both report back to this class as their listener. Each state
 * assignment redraws the view before notifying the delegate.
 */
package com.pelvonia.hawking.audio.record

import android.app.Activity
import com.pelvonia.hawking.audio.play.AudioPlayer
import java.io.File

class AudioRecordingController(
    private val activity: Activity,
    private val view: AudioRecordingView
) : AudioRecorder.Listener,
    AudioPlayer.Listener
{
    // ************************************************
    // State
    // ************************************************

    sealed class State {
        class Idle(val record: File?) : State()
        object Recording : State()
        /**
         * record and paused are carried between taps so that pausing, resuming and completion can
         * rebuild the state.
         */
        class Playing(val record: File?, val paused: Boolean = false) : State()
    }

    interface Delegate {
        fun onStateChanged(state: State)

        fun requestRecordingPermissions()
        fun requestConfirmingRecordOverride()
        fun requestConfirmingRecordDelete()

        fun onRecordingCompleted(record: File)
    }

    var delegate: Delegate? = null
    var state: State = State.Idle(null)
        set(value) {
            field = value
            updateUIState()

            delegate?.onStateChanged(value)
        }

    private fun updateUIState() {
        when (val s = state) {
            is State.Idle -> onIdle(s.record)
            is State.Recording -> onRecording()
            is State.Playing -> onPlaying(s.paused)
        }
    }

    // In seconds. The setter converts to milliseconds for the recorder, so 30 becomes 30000, and
    // the change takes effect from the next startRecording.
    var maximumRecordingDuration = 30
        set(value) {
            field = value
            recorder.maxDuration = field * 1000
        }

    // ************************************************
    // Players
    // ************************************************

    private val recorder: AudioRecorder by lazy { AudioRecorder(activity).apply { listener = this@AudioRecordingController } }
    private val player: AudioPlayer by lazy { AudioPlayer().apply { listener = this@AudioRecordingController } }

    // ************************************************
    // Lifecycle
    // ************************************************

    init {
        attachListeners()
        updateUIState()
    }

    // With cancel true, a running recording is stopped and its file deleted. Stopping playback
    // reaches Idle through onPlayingCompleted.
    fun stop(cancel: Boolean = false) {
        when (state) {
            is State.Recording -> stopRecording(cancel)
            is State.Playing -> player.reset()
            else -> Unit
        }
    }

    // ************************************************
    // Permissions
    // ************************************************

    fun onPermissionsGranted() {
        // The silent reset drops any active playback without its completion handler changing the
        // state before Recording is set.
        player.reset(false)
        startRecording()
    }

    fun onRecordOverrideConfirmed() {
        delegate?.requestRecordingPermissions()
    }

    // Clears playback silently and removes the file, leaving the state Idle with no record.
    fun deleteRecord() {
        player.reset(false)
        recorder.deleteFile()
        state = State.Idle(null)
    }

    // ************************************************
    // Recorder Listener
    // ************************************************

    override fun onRecordingCompleted() {
        // Runs on every recorder stop, including the one onInfo triggers at the maximum duration.
        // On that path only this method runs, and the delegate's onRecordingCompleted is not
        // called.
        state = State.Idle(recorder.record())
    }

    override fun onRecordingTick(millis: Long) {
        view.updateRecordingTime(millis)
    }

    // ************************************************
    // Player Listener
    // ************************************************

    override fun onPlayingCompleted() {
        // Ignored unless the state is Playing. The file is kept for replay.
        state = State.Idle((state as? State.Playing ?: return).record)
    }

    override fun onPlayingTick(currentPlayingTime: Long, totalDuration: Long) {
        view.updatePlayingTime(currentPlayingTime, totalDuration)
    }

    // ************************************************
    // User Interaction
    // ************************************************

    private fun startRecording() {
        recorder.startRecording()
        state = State.Recording
    }

    private fun stopRecording(cancel: Boolean = false) {
        // This call already sets Idle through onRecordingCompleted. The branches below then either
        // delete the file or set Idle again and hand the file to the delegate.
        recorder.stopRecording()

        if (cancel) {
            deleteRecord()
        } else {
            recorder.record()?.also { file ->
                state = State.Idle(file)
                delegate?.onRecordingCompleted(file)
            }
        }
    }

    private fun attachListeners() {
        view.attachListeners(
            onClickRecord = { toggleRecording() },
            onClickPlay = { togglePlaying() },
            onClickDelete = { delegate?.requestConfirmingRecordDelete() }
        )
    }

    // Ignored while Recording. From Idle with no record nothing happens.
    private fun togglePlaying() {
        when (val s = state) {
            is State.Idle -> s.record?.also { start -> startPlaying(start) }
            is State.Playing -> togglePause(s.record, s.paused)
            else -> Unit
        }
    }

    private fun startPlaying(record: File) {
        player.start(record)
        state = State.Playing(record)
    }

    private fun togglePause(record: File?, paused: Boolean) {
        if (paused) {
            player.resume()
        } else {
            player.pause()
        }
        state = State.Playing(record, !paused)
    }

    // Idle and Playing behave the same way. Without a record, recording needs permission first;
    // with one, the delegate confirms the overwrite. While Recording, a tap stops and keeps the
    // recording.
    private fun toggleRecording() {
        when (val s = state) {
            is State.Idle -> if (s.record == null) {
                delegate?.requestRecordingPermissions()
            } else {
                delegate?.requestConfirmingRecordOverride()
            }
            is State.Playing -> if (s.record == null) {
                delegate?.requestRecordingPermissions()
            } else {
                delegate?.requestConfirmingRecordOverride()
            }
            is State.Recording -> stopRecording()
        }
    }

    fun setRecord(file: File) {
        state = State.Idle(file)
    }

    // ************************************************
    // UI updates
    // ************************************************

    private fun onIdle(record: File?) = view.onIdleRecordingView(record)

    private fun onRecording() = view.onRecording()

    private fun onPlaying(paused: Boolean) = view.onPlayingRecorder(paused)
}
