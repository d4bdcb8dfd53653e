/*
 * Opened through present from any Context, the screen inflates its binding, fills the license text
 * view from the license_text string, and routes the dismiss icon through onBackPressed so that
 * closing behaves the same as the system back key.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ActivityLicenseBinding
import com.pelvonia.hawking.util.touch.setSingleClickListener

/**
 * Shows the licences of the libraries the app uses.
 */
class LicenseActivity : HawkingActivity() {

    companion object {
        fun present(context: Context) {
            context.startActivity(Intent(context, LicenseActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLicenseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvLicense.text = getString(R.string.license_text)

        binding.ivDismiss.setSingleClickListener {
            onBackPressed()
        }
    }
}
