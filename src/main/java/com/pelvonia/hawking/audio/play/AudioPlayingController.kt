/*
 * Drives playback of a single recorded file for a view that offers only play control, mapping taps
 * to an AudioPlayer and keeping an Idle or Playing state. Every assignment to state first redraws
 * the view and then tells the delegate. When the player reports completion, the state moves back
 * to Idle with the same file so it can be played again. setRecord picks the file and resets the
 * state to Idle. stop ends playback through the player, which reports completion back here.
 */
package com.pelvonia.hawking.audio.play

import com.pelvonia.hawking.audio.record.AudioRecordingView
import java.io.File

class AudioPlayingController(
    private val view: AudioRecordingView
) : AudioPlayer.Listener {

    // ************************************************
    // State
    // ************************************************

    sealed class State {
        class Idle(val record: File?) : State()
        /**
         * paused flips on each tap during playback, and record is carried along so Idle can be
         * restored with the same file.
         */
        class Playing(val record: File?, val paused: Boolean = false) : State()
    }

    interface Delegate {
        fun onStateChanged(state: State)
    }

    var delegate: Delegate? = null
    var state: State = State.Idle(null)
        set(value) {
            field = value
            updateUIState()

            delegate?.onStateChanged(value)
        }

    // ************************************************
    // Players
    // ************************************************

    private val player: AudioPlayer by lazy { AudioPlayer().apply { listener = this@AudioPlayingController } }

    // ************************************************
    // Lifecycle
    // ************************************************

    init {
        // The view is set up and its click handlers bound before the initial Idle(null) state is
        // drawn.
        view.initPlayingController()
        attachListeners()
        updateUIState()
    }

    private fun updateUIState() {
        when (val s = state) {
            is State.Idle -> onIdle(s.record)
            is State.Playing -> onPlaying(s.paused)
        }
    }

    /**
     * Acts only while Playing. player.reset dispatches onPlayingCompleted, and that callback is
     * what returns the state to Idle.
     */
    fun stop() {
        (state as? State.Playing)?.let {
            player.reset()
        }
    }

    // ************************************************
    // Player Listener
    // ************************************************

    override fun onPlayingCompleted() {
        // Keeps the file of the current state, Playing or Idle, so it can be played again.
        state = State.Idle(when (val s = state) { is State.Idle -> s.record; is State.Playing -> s.record })
    }

    override fun onPlayingTick(currentPlayingTime: Long, totalDuration: Long) {
        view.updatePlayingTime(currentPlayingTime, totalDuration)
    }

    // ************************************************
    // User Interaction
    // ************************************************

    private fun attachListeners() {
        // Only the record button is wired, and here it toggles playback. The play and delete
        // buttons get no handler.
        view.attachListeners(
            onClickRecord = { togglePlaying() },
            onClickPlay = null,
            onClickDelete = null
        )
    }

    /**
     * From Idle with a null record nothing happens. From Playing, each tap switches between pause
     * and resume.
     */
    private fun togglePlaying() {
        when (val s = state) {
            is State.Idle -> s.record?.also { start -> startPlaying(start) }
            is State.Playing -> togglePause(s.record, s.paused)
        }
    }

    private fun startPlaying(record: File) {
        player.start(record)
        state = State.Playing(record)
    }

    /**
     * The new state stores the inverted flag. For example, a tap while playing (paused false)
     * pauses the player and stores paused true.
     */
    private fun togglePause(record: File?, paused: Boolean) {
        if (paused) {
            player.resume()
        } else {
            player.pause()
        }
        state = State.Playing(record, !paused)
    }

    fun setRecord(file: File?) {
        state = State.Idle(file)
    }

    // ************************************************
    // UI updates
    // ************************************************

    private fun onIdle(record: File?) = view.onIdlePlayingView(record)

    private fun onPlaying(paused: Boolean) = view.onPlayingPlayer(paused)

}
