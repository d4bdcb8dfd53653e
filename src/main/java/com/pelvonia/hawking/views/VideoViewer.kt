/*
 * Plays a video with a standard MediaController anchored on the VideoView. Each load call shows
 * the loading indicator and hands a file path or URI to the VideoView. The prepared callback hides
 * the indicator and starts playback on its own. unloadVideo hides the indicator and stops
 * playback.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.MediaController
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewVideoViewerBinding
import com.pelvonia.hawking.util.setVisible

class VideoViewer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is the transition name that needs to be inserted as the transitionName
     * in Activity.
     */
    companion object {
        /**
         * This is the shared transition name that all the Activity and iFrame have that need to use this
         */
        const val TRANSITION_NAME = "videoViewer"
    }

    private val mediaController: MediaController
    private val binding: ViewVideoViewerBinding

    init {
        mediaController = MediaController(context)
        binding = ViewVideoViewerBinding.inflate(LayoutInflater.from(context), this)
        // The super constructor has already applied any background from XML or style, so the
        // default colour fills in only when none was given.
        if (background == null) {
            setBackgroundColor(context.getColor(R.color.mediaViewerDefaultBackground))
        }

        mediaController.setAnchorView(binding.vvVideoView)
        binding.vvVideoView.transitionName = TRANSITION_NAME
        binding.vvVideoView.setMediaController(mediaController)
        // Fires once the source is ready, so the indicator stays visible from load until playback
        // can begin.
        binding.vvVideoView.setOnPreparedListener {
            binding.pbLoading.setVisible(false)
            it.start()
        }
    }

    /*
     * Public API
     */

    fun loadVideoFromFile(path: String) {
        binding.pbLoading.setVisible(true)
        binding.vvVideoView.setVideoPath(path)
    }

    fun loadVideoFromURI(uri: Uri, credentials: Pair<String, String>) {
        // The pair becomes the only request header, with the first value as the header name.
        val (key, value) = credentials
        binding.pbLoading.setVisible(true)
        binding.vvVideoView.setVideoURI(uri, mapOf(key to value))
    }

    fun unloadVideo() {
        // Hiding here covers an unload that happens before the prepared callback has fired.
        binding.pbLoading.setVisible(false)
        binding.vvVideoView.stopPlayback()
    }
}
