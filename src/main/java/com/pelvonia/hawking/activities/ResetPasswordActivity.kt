/*
 * Runs a password-reset screen that takes an email address and asks the server, through the
 * application metadata, to send a reset email. `present` puts the metadata into the launch intent
 * as a JSON string, and the lazy `metadata` property rebuilds it from that string the first time
 * it is used. `setupUI` connects both the button's submit action and the keyboard's Done key to
 * `reset`. `reset` checks the input, locks the input field and starts the button, then calls the
 * server; the callback either shows a confirmation that closes the screen or unlocks the form and
 * shows the error.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.pelvonia.hawking.R
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.databinding.ActivityResetPasswordBinding
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import org.json.JSONObject

class ResetPasswordActivity : HawkingActivity() {

    companion object {
        fun present(context: Context, metadata: ApplicationMetadata) {
            val bundle = Bundle()
            bundle.putString(EXTRA_METADATA, metadata.jsonObject.toString())
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        private const val EXTRA_METADATA: String = "metadata"
    }

    private val metadata by lazy {
        // The cast to String throws if the extra is absent, so this activity must be started
        // through `present`.
        val metadataString = this.getActivityParam<String>(EXTRA_METADATA) as String
        val metadataJsonObject = JSONObject(metadataString)
        ApplicationMetadata.build(metadataJsonObject,
            this,
            this.applicationContainer.authStorage)
    }

    private lateinit var binding: ActivityResetPasswordBinding

    private var resetAsync: WebAPIAsync? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
    }

    private fun setupUI() {
        window.setBackgroundDrawableResource(R.drawable.app_background)
        binding.btnResetPassword.text = getString(R.string.reset_password_send)

        binding.ivDismiss.setSingleClickListener {
            onBackPressed()
        }
        binding.btnResetPassword.submitAction = { reset() }
        binding.etEmail.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    reset()
                    true
                }
                else -> false
            }
        }
    }

    private fun reset() {
        // A null or blank entry such as "   " never reaches the server; the keyboard is shown on
        // the field again instead.
        if (binding.etEmail.text.isNullOrBlank()) {
            Keyboard.showKeyboard(this, binding.etEmail)
            return
        }
        val email = binding.etEmail.text.toString()
        // Orientation is locked before the request starts, and only the failure path unlocks it,
        // through the error dialog's completion callback.
        lockOrientationIfNeed()
        binding.etEmail.isEnabled = false
        binding.btnResetPassword.start()
        // The returned handle stays in `resetAsync` until the callback runs and clears it.
        resetAsync = metadata.resetPassword(email) { response ->
            resetAsync = null
            when (response) {
                is Either.Right -> {
                    // On success, the field and button are deliberately left disabled, because
                    // pressing OK leaves the screen.
                    alertManager.presentAlertDialog(getString(R.string.reset_password_email_sent_title),
                        getString(R.string.reset_password_email_sent, email),
                        object : AlertManager.AlertInteractionListener {
                            override fun onOkPressed() {
                                onBackPressed()
                            }
                        },
                        false)
                }
                is Either.Left -> {
                    binding.etEmail.isEnabled = true
                    binding.btnResetPassword.stop()
                    // Only INVALID_EMAIL gets a message specific to this screen; any other
                    // response code is passed to `presentWebApiError` with no entry in this map.
                    val errorsMap = mapOf(WebAPIResponseCode.INVALID_EMAIL
                            to getString(R.string.reset_password_email_invalid))
                    alertManager.presentWebApiError(response.left,
                        getString(R.string.reset_password_email_invalid_title),
                        errorsMap) { unlockOrientationIfNeed() }
                }
            }
        }
    }
}
