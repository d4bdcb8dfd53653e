/*
 * Records microphone audio to an AAC MPEG-4 file in the app's external cache dir and reports
 * elapsed time and completion to a Listener. startRecording builds and starts a MediaRecorder
 * along with a main-thread tick loop. stopRecording stops both and notifies the listener; it is
 * called by clients, or by onInfo when the maximum duration is reached. The file path survives
 * stopping, so record() can return the file until deleteFile clears it.
 */
package com.pelvonia.hawking.audio.record

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

@Suppress("DEPRECATION")
class AudioRecorder(private val context: Context) : MediaRecorder.OnInfoListener {
    var listener: Listener? = null

    private var recorder: MediaRecorder? = null
    /**
     * Null before the first recording and after deleteFile.
     */
    fun record() = fileName?.let { File(it) }

    private var fileName: String? = null

    /**
     * In milliseconds. It is read only when startRecording configures a new recorder, so a change
     * applies from the next recording on.
     */
    var maxDuration = 30000 // 30 seconds

    var currentRecordingTime: Long = 0

    // Timer
    private var recordingTimestamp: Long = 0
    private val timerHandler = Handler(Looper.getMainLooper())

    fun startRecording() {
        if (recorder != null) {
            return
        }

        // The path is fixed, so each new recording replaces the previous file.
        fileName = context.externalCacheDir?.absolutePath + "/audio_record.mp4"

        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(fileName)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setMaxDuration(maxDuration)
            setOnInfoListener(this@AudioRecorder)
        }

        // If prepare fails, the recorder and the path are cleared, so record() returns null and a
        // later start can try again.
        try {
            recorder?.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
            recorder?.release()
            recorder = null
            fileName = null
            return
        }

        recorder?.start()
        startTimer()
    }

    fun stopRecording() {
        stopTimer()
        recorder?.run {
            stop()
            reset()
            release()
        }
        recorder = null
        listener?.onRecordingCompleted()
    }

    fun deleteFile() {
        fileName?.let { FileUtils.deleteQuietly(File(it)) }
        fileName = null
    }

    private fun startTimer() {
        recordingTimestamp = SystemClock.uptimeMillis()
        timerHandler.postDelayed(updateTimerRunnable, 0)
    }

    private val updateTimerRunnable = object : Runnable {
        override fun run() {
            // Elapsed time since startTimer. For example, a start at uptime 5000 and a run at 7350
            // give 2350 ms.
            val delta = SystemClock.uptimeMillis() - recordingTimestamp
            currentRecordingTime = delta
            listener?.onRecordingTick(currentRecordingTime)
            timerHandler.postDelayed(this, 0)
        }
    }

    private fun stopTimer() {
        timerHandler.removeCallbacksAndMessages(null)
    }

    override fun onInfo(recorder: MediaRecorder, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording()
        }
    }

    interface Listener {
        fun onRecordingTick(millis: Long)
        fun onRecordingCompleted()
    }
}
