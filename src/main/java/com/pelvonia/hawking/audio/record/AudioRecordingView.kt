/*
 * A ConstraintLayout that switches the buttons, time labels and progress bar of the audio field
 * between recording and playback presentations. The host first wires the three buttons with
 * attachListeners, then calls one of the state methods whenever its own state changes, and calls
 * updateRecordingTime or updatePlayingTime on each tick. The view keeps no state of its own, so
 * each state method sets only the widget properties it names and leaves every other property as
 * the previous call left it.
 */
package com.pelvonia.hawking.audio.record

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.audio.play.duration
import com.pelvonia.hawking.databinding.ViewAudioRecordingBinding
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import java.io.File

class AudioRecordingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as the parent, so the layout's widgets are children of this view
     * from construction on.
     */
    val binding = ViewAudioRecordingBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Example: current 15000 and total 60000 give "00:15" elapsed, "00:45" remaining and 15000 /
     * 600.0 = 25 percent. When totalDuration is 0 the divisor is 0.0, so the quotient is infinite
     * or NaN, and toInt() turns it into Int.MAX_VALUE or 0.
     */
    fun updatePlayingTime(currentPlayingTime: Long, totalDuration: Long) {
        binding.tvRecordProgress.text = formatSeconds(currentPlayingTime)
        binding.tvAudioPlayProgress.text = formatSeconds(totalDuration - currentPlayingTime)
        binding.audioPlayProgress.setProgress(
            (currentPlayingTime / (totalDuration / 100.0)).toInt(),
            true
        )
    }

    /**
     * Example: 83456 ms gives 456 ms, 83 % 60 = 23 s and 1 min, so "01:23:456" becomes "01:23:45".
     * Dropping the last digit truncates rather than rounds, and minutes wrap after an hour.
     */
    fun updateRecordingTime(durationInMillis: Long) {
        val milliseconds = durationInMillis % 1000
        val seconds = durationInMillis / 1000 % 60
        val minutes = durationInMillis / (1000 * 60) % 60
        val formatted =
            String.format("%02d:%02d:%03d", minutes, seconds, milliseconds)
        // Shows only hundredths of a second
        binding.tvRecordProgress.text = formatted.dropLast(1)
    }

    /**
     * Partial seconds are truncated and minutes wrap at 60, so 3725000 ms (3725 s) shows as
     * "02:05".
     */
    fun formatSeconds(durationInMillis: Long): String {
        val seconds = (durationInMillis / 1000) % 60
        val minutes = (durationInMillis / (1000 * 60)) % 60
        return String.format("%02d:%02d", minutes, seconds)
    }


    /**
     * Only the record callback is required; a null play or delete callback still leaves a listener
     * on that button, which then does nothing.
     */
    fun attachListeners(
        onClickRecord: () -> Unit,
        onClickPlay: (() -> Unit)?,
        onClickDelete: (() -> Unit)?
    ) {
        binding.btnPrimaryAction.setSingleClickListener { onClickRecord() }
        binding.btnRightAction.setSingleClickListener { onClickPlay?.invoke() }
        binding.btnLeftAction.setSingleClickListener { onClickDelete?.invoke() }
    }

    /**
     * The side buttons are shown only when a recording file exists, and the right label then shows
     * that file's length instead of zero.
     */
    fun onIdleRecordingView(record: File?) {
        with(binding) {
            btnLeftAction.setVisible(record != null)
            btnRightAction.setVisible(record != null)
            btnLeftAction.isEnabled = true
            btnPrimaryAction.isEnabled = true

            btnPrimaryAction.alpha = 1f
            btnLeftAction.alpha = 1f

            tvRecordProgress.text = "00:00"
            tvAudioPlayProgress.text =
                if (record == null) "00:00" else formatSeconds(record.duration())
            audioPlayProgress.setProgress(0, true)
            audioPlayProgress.isEnabled = false

            tvAudioPlayProgress.visibility = View.VISIBLE
            audioPlayProgress.visibility = View.VISIBLE

            btnPrimaryAction.setImageResource(R.drawable.audio_field_record_button)
            btnRightAction.setImageResource(R.drawable.audio_field_small_play_button)
        }
    }

    /**
     * Without a file, the play button and both labels are dimmed to half alpha and the button is
     * disabled. The side buttons are not touched here.
     */
    fun onIdlePlayingView(record: File?) {
        with(binding) {
            btnPrimaryAction.isEnabled = true
            tvRecordProgress.text = "00:00"
            audioPlayProgress.setProgress(0, true)
            audioPlayProgress.isEnabled = false
            btnPrimaryAction.setImageResource(R.drawable.audio_field_play_button)
            if (record == null) {
                tvAudioPlayProgress.text = "00:00"
                tvAudioPlayProgress.alpha = 0.5F
                btnPrimaryAction.alpha = 0.5F
                tvRecordProgress.alpha = 0.5F
                btnPrimaryAction.isEnabled = false
            } else {
                tvAudioPlayProgress.text = formatSeconds(record.duration())
                tvAudioPlayProgress.alpha = 1F
                btnPrimaryAction.alpha = 1F
                tvRecordProgress.alpha = 1F
                btnPrimaryAction.isEnabled = true
            }
        }
    }

    /**
     * INVISIBLE keeps the space of the label and the bar in the layout, so the stop button does
     * not shift while recording.
     */
    fun onRecording() {
        with(binding) {
            audioPlayProgress.setProgress(0)
            btnLeftAction.setVisible(false)
            btnRightAction.setVisible(false)
            tvAudioPlayProgress.text = "00:00"
            tvAudioPlayProgress.visibility = View.INVISIBLE
            audioPlayProgress.visibility = View.INVISIBLE
            btnPrimaryAction.setImageResource(R.drawable.audio_field_stop_record_button)
        }
    }

    /**
     * Playback of a take in record mode: while it plays, record and delete are disabled and
     * dimmed, and the right button shows pause; pausing restores them.
     */
    fun onPlayingRecorder(paused: Boolean) {
        with(binding) {
            audioPlayProgress.isEnabled = true
            tvAudioPlayProgress.visibility = View.VISIBLE
            audioPlayProgress.visibility = View.VISIBLE
            if (paused) {
                btnLeftAction.isEnabled = true
                btnPrimaryAction.isEnabled = true
                btnPrimaryAction.alpha = 1F
                btnLeftAction.alpha = 1F
                btnRightAction.setImageResource(R.drawable.audio_field_small_play_button)
            } else {
                btnLeftAction.isEnabled = false
                btnPrimaryAction.isEnabled = false
                btnPrimaryAction.alpha = 0.5F
                btnLeftAction.alpha = 0.5F
                btnRightAction.setImageResource(R.drawable.audio_field_small_pause_button)
            }
        }
    }

    /**
     * Neither onIdlePlayingView nor onPlayingPlayer changes the side buttons, so this hides them
     * for player mode.
     */
    fun initPlayingController() {
        with(binding) {
            btnLeftAction.setVisible(false)
            btnRightAction.setVisible(false)
        }
    }

    /**
     * The primary icon shows the action the next tap takes: play while paused, pause while
     * playing.
     */
    fun onPlayingPlayer(paused: Boolean) {
        with(binding) {
            audioPlayProgress.isEnabled = true
            if (paused) btnPrimaryAction.setImageResource(R.drawable.audio_field_play_button)
            else btnPrimaryAction.setImageResource(R.drawable.audio_field_pause_button)
        }
    }

}
