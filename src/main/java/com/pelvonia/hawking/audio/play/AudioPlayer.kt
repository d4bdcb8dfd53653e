/*
 * Plays one audio file at a time through a MediaPlayer and reports progress and completion to a
 * Listener. start creates and starts the player, pause and resume toggle it together with a
 * main-thread tick loop, and reset tears it down. Every method checks whether the player field is
 * non-null, so the ticks stop once reset clears it.
 */
package com.pelvonia.hawking.audio.play

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

class AudioPlayer {

    interface Listener {
        fun onPlayingCompleted()
        fun onPlayingTick(currentPlayingTime: Long, totalDuration: Long)
    }

    private var player: MediaPlayer? = null
    var listener: Listener? = null

    // Timer
    private val customHandler = Handler(Looper.getMainLooper())

    /**
     * Ignored while a player exists, so another file can only start after reset. If preparing
     * throws IOException, player is never assigned and the new MediaPlayer is released.
     */
    fun start(source: File) {
        player?.let {
            return@start
        }

        val mediaPlayer = MediaPlayer()
        try {
            player = mediaPlayer.apply {
                setDataSource(source.absolutePath)
                setOnCompletionListener {
                    // When playback ends naturally it goes through reset, which notifies the
                    // listener before the player is released.
                    this@AudioPlayer.reset()
                }
                prepare()
                start()
            }
            startTimer()
        } catch (e: IOException) {
            mediaPlayer.release()
            e.printStackTrace()
        }
    }

    /**
     * With dispatch false the teardown is silent, so callers can drop playback without their
     * completion handling changing anything.
     */
    fun reset(dispatch: Boolean = true) {
        if (dispatch) {
            listener?.onPlayingCompleted()
        }
        player?.stop()
        player?.reset()
        player?.release()
        player = null
    }

    fun resume() {
        player?.start()
        startTimer()
    }

    fun pause() {
        stopTimer()
        player?.pause()
    }

    // ************************************************
    // Timer
    // ************************************************

    private val updateTimerThread: Runnable = object : Runnable {
        // Reschedules itself only while a player exists, so the loop ends on its own once reset
        // sets player to null.
        override fun run() {
            player?.also { p ->
                listener?.onPlayingTick(p.currentPosition.toLong(), p.duration.toLong())

                customHandler.postDelayed(this, 0)
            }
        }
    }

    /**
     * The first tick comes 100 ms after start or resume.
     */
    private fun startTimer() {
        customHandler.postDelayed(updateTimerThread, 100)
    }

    private fun stopTimer() {
        customHandler.removeCallbacksAndMessages(null)
    }
}
