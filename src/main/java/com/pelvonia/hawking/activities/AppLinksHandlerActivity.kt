package com.pelvonia.hawking.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.dialog.AlertManager
import java.net.MalformedURLException
import java.net.URL

/**
 * Handles incoming app links.
 * Unlike other Activities does not extend [HawkingActivity].
 */
class AppLinksHandlerActivity : AppCompatActivity() {
    private val appContainer by lazy {
        HawkingApplication.instance.applicationContainer
    }

    private lateinit var alertManager: AlertManager

    /**
     * Set only in the openURL completion callback. onPause uses it to tell an unfinished open from
     * a finished one.
     */
    private var didCompleteOpenURL: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alertManager = AlertManager(this)

        // Get Link from Intent
        val urlString = intent
            ?.data
            ?.toString()

        // Transform deep links to https links
        val url: URL? = try {
            // Only a leading custom scheme is rewritten to https, case-insensitively and escaped
            // as a literal. Any other text passes unchanged, and if URL rejects it the result is
            // null.
            urlString?.replaceFirst(
                "^${Regex.escape(getString(R.string.deep_link_scheme_platio))}:".toRegex(RegexOption.IGNORE_CASE),
                "${getString(R.string.deep_link_scheme_https)}:"
            )?.let {
                URL(it)
            }
        } catch (e: MalformedURLException) {
            null
        }

        // Check URL validity
        if (url != null) {
            appContainer.openURL(this, url) {
                didCompleteOpenURL = true

                // Dismiss the Activity
                finish()
            }
        } else {
            // URL not valid.
            finish()
        }
    }

    /**
     * Leaving before openURL completes cancels it, closes its dialogs and finishes, so no open
     * continues in the background.
     */
    override fun onPause() {
        super.onPause()
        // If opening the URL has not completed yet, cancel it and dismiss any dialogs.
        if (!didCompleteOpenURL) {
            appContainer.cancelOpeningURL()
            alertManager.dismissAll()
            finish()
        }
    }
}
