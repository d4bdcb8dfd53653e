/*
 * Lets the user change their password: it collects the current, new and confirmation fields,
 * checks them locally, then sends the change through the web API and reports success or an error
 * in a dialog. The single pending request is held in changeAsync. While it is set, repeat
 * submissions are blocked; the button can cancel it, and it is cleared when the result callback
 * runs. setUIEnabled disables the inputs and dismiss control and locks orientation around the
 * request. Pressing OK on the success dialog leaves the screen.
 */
package com.pelvonia.hawking.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.databinding.ActivityChangePasswordBinding
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

class ChangePasswordActivity : HawkingActivity() {

    private lateinit var binding: ActivityChangePasswordBinding
    private lateinit var context: ApplicationContext
    /**
     * Non-null only while a request is in flight, so change() can return early and at most one
     * request runs at a time.
     */
    private var changeAsync: WebAPIAsync? = null

    companion object {

        fun present(context: Context) {

            val intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Asserted non-null because setupUI and change read the credential and synchronizerManager
        // from it, so it must be assigned before setupUI runs.
        context = applicationContainer.context!!

        setupUI()
    }

    private fun setupUI() {

        // Done on the confirmation field submits the same way as the button. Returning true
        // consumes that action, and any other action returns false so default handling continues.
        binding.etConfirmPassword.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                change()

                return@setOnEditorActionListener true
            }
            false
        }

        binding.btnChangePassword.text = getString(R.string.change_password_change)
        binding.btnChangePassword.submitAction = {

            change()
        }
        // Dropping the pending request and clearing changeAsync lets change() run again, and
        // re-enabling restores the inputs and stops the button.
        binding.btnChangePassword.cancelAction = {

            changeAsync?.cancel()
            changeAsync = null
            setUIEnabled(true)
        }

        binding.tvUsername.text = context.credential!!.user.name

        // Posting defers the keyboard request until the field has been attached, so it can take
        // focus.
        binding.etCurrentPassword.post {

            Keyboard.showKeyboard(this, binding.etCurrentPassword)
        }

        binding.ivDismiss.setSingleClickListener {

            onBackPressed()
        }
    }

    private fun change() {

        if (changeAsync != null) {
            return
        }

        // Fields are checked in order, and the first blank one gets the keyboard while nothing is
        // sent. Whitespace-only input such as "  " counts as blank.
        val password = binding.etCurrentPassword.text.toString()
        if (password.isBlank()) {
            Keyboard.showKeyboard(this, binding.etCurrentPassword)
            return
        }

        val newPassword = binding.etNewPassword.text.toString()
        if (newPassword.isBlank()) {
            Keyboard.showKeyboard(this, binding.etNewPassword)
            return
        }

        val confirmPassword = binding.etConfirmPassword.text.toString()
        if (confirmPassword.isBlank()) {
            Keyboard.showKeyboard(this, binding.etConfirmPassword)
            return
        }

        // Only the new and confirmation values must match exactly. A mismatch shows an alert and
        // leaves the UI enabled because it was never disabled.
        if (newPassword != confirmPassword) {
            alertManager.presentAlertDialog(
                getString(R.string.app_name),
                getString(R.string.change_password_confirm_error)
            )
            return
        }

        setUIEnabled(false)
        binding.btnChangePassword.start()
        // The new password is passed first and the current password second.
        changeAsync = context.synchronizerManager.webAPI().setPassword(
            newPassword,
            password
        ) { result ->
            when (result) {
                is Either.Right -> {
                    // On success the UI stays disabled, and pressing OK leaves the screen.
                    alertManager.presentAlertDialog(
                        getString(R.string.app_name),
                        getString(R.string.change_password_success),
                        object : AlertManager.AlertInteractionListener {
                            override fun onOkPressed() {
                                onBackPressed()
                            }
                        },
                        false
                    )
                }

                is Either.Left -> {
                    result.left.printStackTrace()
                    // Two response codes get field-specific text: a rejected current password and
                    // an invalid new one. The UI is re-enabled only from the error dialog's
                    // callback.
                    val errorMessages = mapOf(
                        WebAPIResponseCode.AUTHENTICATION_FAILED to
                            getString(R.string.error_message_current_password_incorrect),
                        WebAPIResponseCode.INVALID_PASSWORD to
                            getString(R.string.error_message_new_password_invalid)
                    )

                    alertManager.presentWebApiError(
                        result.left, getString(R.string.error_title_failed_to_change_password),
                        errorMessages
                    ) {
                        setUIEnabled(true)
                    }
                }
            }

            // Cleared after either outcome so a later submission is not blocked by the finished
            // request.
            changeAsync = null
        }
    }

    /**
     * Locks orientation while a request is pending and unlocks it when enabling. The button's
     * progress state is only stopped here; change() starts it separately.
     */
    private fun setUIEnabled(enabled: Boolean) {

        if (enabled) {
            unlockOrientationIfNeed()
        } else {
            lockOrientationIfNeed()
        }

        binding.etCurrentPassword.isEnabled = enabled
        binding.etNewPassword.isEnabled = enabled
        binding.etConfirmPassword.isEnabled = enabled
        binding.ivDismiss.isEnabled = enabled
        if (enabled) {
            binding.btnChangePassword.stop()
        }
    }
}
