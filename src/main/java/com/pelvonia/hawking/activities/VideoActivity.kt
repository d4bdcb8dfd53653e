/*
 * Plays a video full screen. `present` packs the URL string and a credentials pair into Intent
 * extras, and `onCreate` reads both back under the same keys. It then gives the parsed Uri and the
 * pair to the video viewer in the inflated layout. The screen uses a dark status bar and allows
 * landscape.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.pelvonia.hawking.databinding.ActivityVideoBinding

class VideoActivity : HawkingActivity() {

    private var binding: ActivityVideoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // The unchecked cast expects the Pair that `present` stores, so the activity must be
        // started through `present`.
        val authCredentials = intent.getSerializableExtra(EXTRA_VIDEO_URL_CREDENTIALS) as Pair<String, String>
        val uri = Uri.parse(intent.getStringExtra(EXTRA_VIDEO_URL))
        with (binding!!) {
            vvVideoViewer.loadVideoFromURI(uri, authCredentials)
        }
    }

    override fun lightStatusBar(): Boolean {
        return false
    }

    override fun isLandscapeAllowedScreen(): Boolean {
        return true
    }

    companion object {
        private const val EXTRA_VIDEO_URL = "imageUrl"
        private const val EXTRA_VIDEO_URL_CREDENTIALS = "credentials"

        /**
         * The extra keys are private, so callers outside this class go through this method to
         * supply both values.
         */
        fun present(context: Context, videoUrl: String, credentials: Pair<String, String>) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_URL, videoUrl)
            intent.putExtra(EXTRA_VIDEO_URL_CREDENTIALS, credentials)
            context.startActivity(intent)
        }
    }
}
