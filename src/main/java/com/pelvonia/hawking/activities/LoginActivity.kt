/*
 * A caller starts the screen with presentForResult, which serializes the application metadata into
 * the intent, and the lazy metadata property rebuilds it from that JSON on first use. The password
 * form goes through login and the web view through startSingleSignOn. Both keep their pending
 * request in loginAsync and report to didAuthenticate. didAuthenticate clears loginAsync, then
 * either sets RESULT_OK and finishes or shows an error whose callback re-enables the form.
 * setUIEnabled brackets each request, locking orientation and disabling inputs until it is called
 * with true.
 */
package com.pelvonia.hawking.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelvonia.hawking.R
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.databinding.ActivityLoginBinding
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.getVisible
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import org.json.JSONObject

/**
 * Signs in to an application, with a user name and password or, when the application has single
 * sign-on, through the server's SAML login page. The result (request code 100) carries the
 * metadata and the credential as JSON strings.
 */
class LoginActivity : HawkingActivity() {

    companion object {
        /**
         * Public so the calling activity can match this screen's result in onActivityResult.
         */
        const val REQUEST_CODE = 100
        private const val EXTRA_METADATA = "metadata"
        private const val EXTRA_CREDENTIAL = "credential"
        private const val EXTRA_CANCELABLE = "cancelable"
        /**
         * Appended to the web API URL to start single sign-on, and matched as the second-to-last
         * path segment of the redirect that ends it.
         */
        private const val SAML_LOGINS_PATH = "samlLogins"

        /**
         * With cancelable false the cancel button is hidden, but the back key still closes the
         * screen through onBackPressed.
         */
        fun presentForResult(activity: Activity, metadata: ApplicationMetadata, cancelable: Boolean = true) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(EXTRA_METADATA, metadata.jsonObject.toString())
            intent.putExtra(EXTRA_CANCELABLE, cancelable)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private lateinit var binding: ActivityLoginBinding

    /**
     * Lazy because intent extras can only be read once the activity is running. A missing extra
     * fails the String cast and malformed JSON makes JSONObject throw, both on first access in
     * setupUI.
     */
    private val metadata by lazy {
        ApplicationMetadata.build(
            JSONObject(getActivityParam<String>(EXTRA_METADATA) as String),
            this,
            applicationContainer.authStorage
        )
    }

    /**
     * Set while a password or SAML request is pending. login treats it as a busy flag, and
     * didAuthenticate and the cancel action reset it to null.
     */
    private var loginAsync: WebAPIAsync? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupUI()
    }

    private fun setupUI() {
        window.setBackgroundDrawableResource(R.drawable.app_background)
        binding.tvApplicationName.text = metadata.displayName
        // An absent extra is treated as cancelable.
        binding.btnCancel.setVisible(getActivityParam<Boolean>(EXTRA_CANCELABLE) ?: true)
        binding.btnSingleSignOn.setVisible(metadata.singleSignOnEnabled)

        // The last user name and password saved for this application (or its credential group)
        // are filled in.
        (metadata.loadStoredCredential() as? ApplicationMetadata.StoredCredential.Stored)?.let {
            binding.etUsername.setText(it.username)
            binding.etPassword.setText(it.password)
        }

        binding.btnLogin.text = getString(R.string.login)
        binding.btnLogin.submitAction = { login() }
        // Cancelling nulls loginAsync so a new submit is accepted, and re-enables the form at once
        // instead of waiting for a result.
        binding.btnLogin.cancelAction = {
            loginAsync?.cancel()
            loginAsync = null
            setUIEnabled(true)
        }
        // Only the Done action submits. Returning false for other actions leaves them to the
        // default handling.
        binding.etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
                true
            } else {
                false
            }
        }
        binding.btnResetPassword.setSingleClickListener {
            ResetPasswordActivity.present(this, metadata)
        }
        binding.btnSingleSignOn.setSingleClickListener {
            startSingleSignOn()
        }
        binding.btnCancel.setSingleClickListener {
            onBackPressed()
        }
    }

    private fun login() {
        // A request in flight ignores further submits until it completes or is cancelled.
        if (loginAsync != null) {
            return
        }
        val username = binding.etUsername.text.toString()
        // A blank field, such as one holding only spaces, stops here, and Keyboard.showKeyboard is
        // called for that field instead of sending a request.
        if (username.isBlank()) {
            Keyboard.showKeyboard(this, binding.etUsername)
            return
        }
        val password = binding.etPassword.text.toString()
        if (password.isBlank()) {
            Keyboard.showKeyboard(this, binding.etPassword)
            return
        }
        Keyboard.hideKeyboard(this)
        // The form is disabled and the button's loading state started before the request, so the
        // fields cannot be edited while it runs.
        setUIEnabled(false)
        binding.btnLogin.start()
        loginAsync = metadata.authenticate(username, password) {
            // Saved only once the server accepts them, so the next sign-in is prefilled.
            if (it is Either.Right) {
                metadata.saveStoredCredential(ApplicationMetadata.StoredCredential.Stored(username, password))
            }
            didAuthenticate(it)
        }
    }

    /**
     * The server's SAML login page runs in the web view; at its end the server redirects to
     * .../samlLogins/<loginId>, which is verified here instead of being loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun startSingleSignOn() {
        val webView = binding.wvSingleSignOn
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // For a redirect to /api/samlLogins/abc the segments end in samlLogins and abc, so abc
            // is verified and the page is not loaded. Any other URL returns false and loads in the
            // web view as usual.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val segments = request.url.pathSegments
                if (segments.size < 2 || segments[segments.size - 2] != SAML_LOGINS_PATH) {
                    return false
                }
                webView.setVisible(false)
                setUIEnabled(false)
                loginAsync = metadata.verifySAML(segments.last()) { didAuthenticate(it) }
                return true
            }
        }
        webView.setVisible(true)
        webView.loadUrl(metadata.connectionConfig.webAPIUrl().appendPath(SAML_LOGINS_PATH).build().toString())
    }

    private fun didAuthenticate(result: Either<Exception, Pair<AuthenticatedUser, AppToken>>) {
        // Cleared before branching so that, after an error, login accepts the next submit.
        loginAsync = null
        when (result) {
            is Either.Right -> {
                val (user, appToken) = result.right
                val data = Intent()
                data.putExtra(EXTRA_METADATA, metadata.jsonObject.toString())
                data.putExtra(EXTRA_CREDENTIAL, ApplicationCredential(user, appToken).jsonObject.toString())
                setResult(RESULT_OK, data)
                finish()
            }
            is Either.Left -> {
                // Failed authentication and an unknown account map to the same credentials
                // message; other codes are left to presentWebApiError.
                val errorMapping = mapOf(
                    WebAPIResponseCode.AUTHENTICATION_FAILED to getString(R.string.error_message_credentials_dont_match),
                    WebAPIResponseCode.ACCOUNT_NOT_FOUND to getString(R.string.error_message_credentials_dont_match),
                    WebAPIResponseCode.APPLICATION_NOT_FOUND to getString(R.string.error_message_application_not_found),
                    WebAPIResponseCode.FORBIDDEN to getString(R.string.error_message_forbidden)
                )
                // The form stays disabled until presentWebApiError runs this callback.
                alertManager.presentWebApiError(result.left, getString(R.string.error_title_failed_to_login), errorMapping) {
                    setUIEnabled(true)
                }
            }
        }
    }

    private fun setUIEnabled(enabled: Boolean) {
        if (enabled) {
            // Only enabling stops the login button's loading state, which pairs with the start
            // call login makes after disabling the form.
            unlockOrientationIfNeed()
            binding.btnLogin.stop()
        } else {
            lockOrientationIfNeed()
        }
        binding.etUsername.isEnabled = enabled
        binding.etPassword.isEnabled = enabled
        binding.btnResetPassword.isEnabled = enabled
        binding.btnSingleSignOn.isEnabled = enabled
    }

    override fun onBackPressed() {
        // Back first leaves the single sign-on page, then the screen (as a cancelled login).
        if (binding.wvSingleSignOn.getVisible()) {
            binding.wvSingleSignOn.stopLoading()
            binding.wvSingleSignOn.setVisible(false)
        } else {
            // Any pending request is cancelled before leaving, and no result is set on this path.
            loginAsync?.cancel()
            super.onBackPressed()
        }
    }
}
