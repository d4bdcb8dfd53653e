/*
 * Drives the proxy credentials dialog after it appears: it looks up the input views, fills them
 * from the existing proxy, and replaces the button handlers so that Save closes the dialog only
 * when both fields pass validation. All view work waits for the show event, because findViewById
 * and getButton on an AlertDialog return views only after its content is created. Typing in a
 * field clears that field's error, and the neutral button reports a reset through resetCallback.
 */
package com.pelvonia.hawking.dialogs.proxy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

class ProxyDialogHolder(
    val context: Context,
    val dialog: AlertDialog,
    val proxy: ProxyAuthentication?,
    val successCallback: (ProxyAuthentication) -> Unit,
    val resetCallback: () -> Unit
) {
    /**
     * Assigned in setupUI during the show event; reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var textInputLayoutProxyUsername: TextInputLayout
    private lateinit var textInputLayoutProxyPassword: TextInputLayout
    private lateinit var tvProxyUsername: EditText
    private lateinit var tvProxyPassword: EditText

    init {
        // setupUI must run first, because bindProxy and the button handlers read the lateinit
        // views it assigns.
        dialog.setOnShowListener {
            setupUI()
            bindProxy()
            setupButtonListeners()

            // Posted to the view's queue so it runs after the show callback returns; it is skipped
            // when context is not an Activity.
            tvProxyUsername.post {
                (context as? Activity)?.let {
                    Keyboard.showKeyboard(it, tvProxyUsername)
                    tvProxyUsername.setSelection(tvProxyUsername.text.length)
                }
            }
        }
    }

    private fun setupButtonListeners() {
        // Replacing the listener keeps the dialog open on invalid input; it closes only when
        // proxyInputResult returns credentials.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val authentication = proxyInputResult()
            authentication?.let {
                successCallback.invoke(it)
                dialog.dismiss()
            }
        }

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            dialog.dismiss()
        }

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // The reset callback runs before dismissing, even if the fields hold unsaved edits.
            resetCallback.invoke()
            dialog.dismiss()
        }
    }

    private fun bindProxy() {
        // A null proxy leaves both fields empty.
        tvProxyUsername.setText(proxy?.username)
        tvProxyPassword.setText(proxy?.password)
    }

    private fun setupUI() {
        textInputLayoutProxyUsername = dialog.findViewById(R.id.textInputLayoutUsername)
        textInputLayoutProxyPassword = dialog.findViewById(R.id.textInputLayoutPassword)
        tvProxyUsername = dialog.findViewById(R.id.tvProxyUsername)
        tvProxyPassword = dialog.findViewById(R.id.tvProxyPassword)

        tvProxyUsername.addTextChangedListener(
            object : TextWatcher {
                // Clears the validation error as soon as the user edits the field.
                override fun afterTextChanged(s: Editable?) {
                    textInputLayoutProxyUsername.error = null
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // ignore
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // ignore
                }
            }
        )

        tvProxyPassword.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    textInputLayoutProxyPassword.error = null
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // ignore
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // ignore
                }
            }
        )
    }

    /**
     * Returns null and sets an inline error on the first blank field, checking the username before
     * the password; for example, a blank username with a blank password shows only the username
     * error.
     */
    private fun proxyInputResult(): ProxyAuthentication? {
        val username = tvProxyUsername.text.toString()
        val password = tvProxyPassword.text.toString()

        if (username.isBlank()) {
            textInputLayoutProxyUsername.error =
                context.getString(R.string.proxy_config_username_not_filled)
            return null
        }

        if (password.isBlank()) {
            textInputLayoutProxyPassword.error =
                context.getString(R.string.proxy_config_password_not_filled)
            return null
        }

        // Values are passed as typed; isBlank only rejects empty or whitespace-only input, and
        // surrounding spaces are not trimmed.
        return ProxyAuthentication(username, password)
    }
}
