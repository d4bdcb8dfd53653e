/*
 * Lets the user choose an application by typed URL, scanned code or launch extras, then loads its
 * metadata, signs in and hands the result to the application container to start it or switch to
 * it. A selection begins in selectApplicationAtUrl, which fetches metadata and then either signs
 * in with credentials taken from the URL, reuses a saved credential or opens LoginActivity. The
 * login result returns through onActivityResult to didLoginToApplication. Both paths go through
 * selectApplication and then openApplication. startApplicationAsync is the shared in-flight
 * marker: while it is non-null new selections are ignored, and cancelSelection clears it and
 * resets the button, the input field and the orientation lock.
 */
package com.pelvonia.hawking.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.pelvonia.hawking.R
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.application.Moniker
import com.pelvonia.hawking.databinding.ActivityApplicationSelectorBinding
import com.pelvonia.hawking.dialogs.proxy.ProxyConfigurationDialog
import com.pelvonia.hawking.fragments.scanner.ScanResult
import com.pelvonia.hawking.fragments.scanner.scanners.BarcodeScanner
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.enableUserInteractions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.credentials
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Launch options arrive only as intent extras written by the companion present functions and are
 * read lazily through getActivityParam.
 */
class ApplicationSelectorActivity : HawkingActivity() {
    /**
     * Assigned first thing in onCreate; every other member that touches views relies on that.
     */
    internal lateinit var binding: ActivityApplicationSelectorBinding
    /**
     * Pending metadata or authentication request. While it is non-null, selectApplicationAtUrl
     * returns at once, so a double tap or a second Done does not start a second request.
     */
    internal var startApplicationAsync: WebAPIAsync? = null
    /**
     * Lazy, so applicationContainer is not read until the activity is running.
     */
    internal val applicationManager by lazy { applicationContainer.applicationManager }

    /**
     * Holds the proxy settings under APPLICATION_PROXY_KEY and is also passed to metadata loading.
     */
    private val storage by lazy { applicationContainer.authStorage }

    /**
     * present stores the URL extra as a Serializable URL, so it is cast back here; it is null when
     * no URL was given.
     */
    private val applicationURL: String? by lazy {
        (getActivityParam(EXTRA_APPLICATION_URL) as URL?)?.toString()
    }
    /**
     * The extra holds the GlobalId's string representation, rebuilt into a GlobalId here.
     */
    private val applicationId: GlobalId? by lazy {
        (getActivityParam(EXTRA_APPLICATION_ID) as String?)?.let { GlobalId(it) }
    }
    /**
     * A missing extra defaults to false. When true, the selector was opened over a running
     * application rather than as a fresh task.
     */
    private val switchingApplications: Boolean by lazy {
        getActivityParam(EXTRA_SWITCHING_APPLICATIONS) as Boolean? ?: false
    }
    /**
     * Also passed to LoginActivity as its cancelable flag and read again in didCancelLogin.
     */
    private val switchToFirstActiveApplicationOnCancel: Boolean by lazy {
        getActivityParam(EXTRA_SWITCH_TO_FIRST_ACTIVE_APPLICATION_ON_CANCEL) as Boolean? ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        binding = ActivityApplicationSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        attachListeners()

        // One of three start paths runs. A given URL is shown and selected at once. Otherwise,
        // when not switching and a context already exists, the user goes straight to
        // BundlesActivity. Otherwise metadata is looked up by id, or the current one is used.
        applicationURL?.let {
            binding.etApplicationUrl.setText(it)
            selectApplicationAtUrl(it)
        } ?: if (!switchingApplications && applicationContainer.context != null) {
            BundlesActivity.present(this)
            overridePendingTransition(0, 0)
        } else {
            val applicationId = applicationId
            val applicationMetadata = if (applicationId == null) {
                applicationManager.currentApplicationMetadata
            } else {
                applicationManager.applicationMetadata(applicationId)
            }

            applicationMetadata?.let { metadata ->
                val credential = metadata.credential()
                // Login opens only when there is no credential or the user has no allowed bundle
                // ids; otherwise the selector stays on screen.
                if (credential == null || !metadata.containsAllowedBundleIds(credential.user)) {
                    presentLoginActivity(metadata)
                    // A zero animation makes the login screen appear as the first screen, not as a
                    // transition.
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume();
        // Recomputed on each resume so the buttons reflect applications saved while another
        // activity was in front. History is hidden while switching or when nothing is saved.
        var hasRecentApplications = true
        if (switchingApplications || applicationManager.applicationMetadatas().isEmpty()) {
            hasRecentApplications = false
        }

        binding.btnHistory.setVisible(hasRecentApplications)
        binding.btnProxyConfig.setVisible(!switchingApplications)
    }

    private fun setupUI() {
        window.setBackgroundDrawableResource(R.drawable.app_background)
        // The dismiss button is shown only while switching, because only then is there a caller to
        // return to.
        binding.ivDismiss.setVisible(switchingApplications)
        binding.llAppHeader.tvAppVersion.text = "3.5.12.5202"
    }

    private fun attachListeners() {
        val listener = this
        // Submit starts a selection from the field text; cancel aborts whatever request is
        // pending.
        binding.btnStartApplication.submitAction = {
            binding.etApplicationUrl.text?.let {
                selectApplicationAtUrl(binding.etApplicationUrl.text.toString())
            }
        }
        binding.btnStartApplication.cancelAction = { cancelSelection() }
        binding.btnCodeScan.submitAction = {
            this.codeScanAction()
        }

        // Done on the keyboard starts the same selection as the button; returning true consumes
        // the event, and other actions fall through.
        binding.etApplicationUrl.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.text?.let {
                    selectApplicationAtUrl(v.text.toString())
                }
                true
            } else {
                false
            }
        }

        binding.btnHistory.setSingleClickListener {
            // The activity itself is passed as the context, together with a true flag.
            ApplicationsActivity.present(listener, true)
        }

        binding.ivDismiss.setSingleClickListener {
            // RESULT_CANCELED lets the caller that opened this screen while switching tell a
            // dismissal from a completed switch.
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.btnProxyConfig.setSingleClickListener {
           showProxyConfigDialog()
        }
    }

    private fun showProxyConfigDialog() {
        // The dialog is filled from the stored proxy JSON, null when none is stored. The first
        // callback saves the new settings and the second removes them, each with a toast.
        ProxyConfigurationDialog.build(this,
            ProxyAuthentication.build(storage.get(APPLICATION_PROXY_KEY, null)),
            {
                storage.putJSONObject(APPLICATION_PROXY_KEY, it.getJsonObject())
                Toast.makeText(this, getString(R.string.proxy_config_custom_has_been_set), Toast.LENGTH_LONG).show()
            },
            {
                storage.remove(APPLICATION_PROXY_KEY)
                Toast.makeText(this, getString(R.string.proxy_config_has_been_reset), Toast.LENGTH_LONG).show()
            })
    }

    private fun codeScanAction() {
        // Request code 112 must match @AfterPermissionGranted(112) below, so that EasyPermissions
        // calls openCodeScanner again once the camera permission is granted.
        if (permissionsGranted(this, Permissions.PERMISSIONS_CAMERA)) {
            openCodeScanner()
        } else {
            requestPermissions(this, Permissions.PERMISSIONS_CAMERA, 112, getString(R.string.app_selector_camera_rationale))
        }
    }

    @AfterPermissionGranted(112)
    private fun openCodeScanner() {
        // A BarcodeScanner is built for the single format code 256; the scan result comes back in
        // onActivityResult under REQUEST_CODE_SCAN.
        val scanner = BarcodeScanner(
            listOf(256).toIntArray(),
            R.drawable.button_barcode_scan
        )
        ScannerActivity.presentForResult(this, scanner = scanner)
    }

    internal fun selectApplicationAtUrl(applicationUrlString: String) {
        // Ignores the call while a request is pending, so only one selection runs at a time.
        startApplicationAsync?.let {
            return
        }

        // Locks orientation for the whole request so a rotation does not recreate the activity
        // mid-flight. cancelSelection and the success callbacks unlock it.
        lockOrientationIfNeed()

        try {
            binding.btnStartApplication.start()
            setUIEnabled(false)

            val applicationUrl = URL(getProperApplicationUrlString(applicationUrlString))
            startApplicationAsync = ApplicationManager.applicationMetadataFromUrl(applicationUrl, this, this.applicationContainer.authStorage) { applicationMetadataResponse ->
                when (applicationMetadataResponse) {
                    is Either.Right ->  {
                        val applicationMetadata = applicationMetadataResponse.right

                        // Check if the app supports the feature level of the metadata
                        if (applicationMetadata.feature > 6) {
                            // Metadata whose feature value is above 6 gets an app-version alert,
                            // and selection is cancelled when the alert closes.
                            alertManager.presentAppVersionAlertWithType(AlertManager.AppVersionAlertType.APPLICATION) {
                                cancelSelection()
                            }
                            return@applicationMetadataFromUrl
                        }

                        // If credentials are in the Url we should just use these.
                        val credentialsFromUrl = applicationUrl.credentials()
                        // When the URL carries a username and password, they are used directly
                        // instead of any saved credential.
                        if (credentialsFromUrl != null) {
                            val (username, password) = credentialsFromUrl

                            // The authentication request replaces the metadata request in
                            // startApplicationAsync so cancelSelection can still abort it; the
                            // callback clears it first.
                            this.startApplicationAsync = applicationMetadata.authenticate(username, password) {
                                this.startApplicationAsync = null

                                when (it) {
                                    is Either.Right -> {
                                        // The URL credentials are saved only after they
                                        // authenticate, so later launches can reuse them.
                                        applicationMetadata.saveStoredCredential(ApplicationMetadata.StoredCredential.Stored(username, password))

                                        val (user, service) = it.right
                                        // On success the application opens and the orientation is
                                        // unlocked; on failure handleError shows an alert and
                                        // resets.
                                        this.didSelectApplicationMetadata(applicationMetadata, applicationUrl.toString(), ApplicationCredential(user, service)) {
                                            when (it) {
                                                is Either.Left -> handleError(it.left)
                                                is Either.Right -> unlockOrientationIfNeed()
                                            }
                                        }
                                    }
                                    is Either.Left -> handleError(it.left)
                                }
                            }
                        } else { // If we dont have creds in the url we should just try the applicationMetadata credentials.
                            val currentApplicationCredential = applicationMetadata.credential()
                            // A saved credential is reused only when this metadata is already
                            // among the manager's saved applications; otherwise the user must sign
                            // in.
                            if (currentApplicationCredential != null && applicationManager.applicationMetadatas().contains(applicationMetadata)) {
                                this.didSelectApplicationMetadata(applicationMetadata, applicationUrl.toString(), currentApplicationCredential) {
                                    when (it) {
                                        is Either.Left -> handleError(it.left)
                                        is Either.Right -> return@didSelectApplicationMetadata
                                    }
                                }
                            } else {
                                unlockOrientationIfNeed()

                                // Present the login activity if we don't have credentials.
                                presentLoginActivity(applicationMetadata)
                                // Resets the button, the field and the in-flight marker so the
                                // selector is usable again when login returns.
                                cancelSelection()
                            }
                        }
                    }
                    is Either.Left -> {
                        // ACCOUNT_NOT_FOUND and APPLICATION_NOT_FOUND map to null and FORBIDDEN to
                        // its own message when the alert is shown.
                        val errorMapping = mapOf(
                            WebAPIResponseCode.ACCOUNT_NOT_FOUND to null,
                            WebAPIResponseCode.APPLICATION_NOT_FOUND to null,
                            WebAPIResponseCode.FORBIDDEN to getString(R.string.error_message_forbidden)
                        )

                        alertManager.presentWebApiError(applicationMetadataResponse.left, getString(R.string.error_title_application_not_found), errorMapping) {
                            cancelSelection()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catches exceptions thrown inside the try itself, such as a malformed URL, and shows
            // a generic not-found alert before resetting.
            alertManager.presentError(getString(R.string.error_title_application_not_found)) {
                cancelSelection()
            }
        }
    }

    /**
     * Shared failure path for sign-in and selection. It maps the known response codes to messages,
     * and closing the alert always ends in cancelSelection.
     */
    internal fun handleError(error: Throwable) {
        val errorMapping = mapOf(
            WebAPIResponseCode.AUTHENTICATION_FAILED to getString(R.string.error_message_credentials_dont_match),
            WebAPIResponseCode.APPLICATION_NOT_FOUND to getString(R.string.error_message_application_not_found),
            WebAPIResponseCode.FORBIDDEN to getString(R.string.error_message_forbidden)
        )
        alertManager.presentWebApiError(error, getString(R.string.error_title_failed_to_login), errorMapping) {
            cancelSelection()
        }
    }

    /**
     * Can be called when nothing is pending: cancel is skipped on null. The request is cancelled
     * before the reference is dropped so its callback does not run.
     */
    internal fun cancelSelection() {
        unlockOrientationIfNeed()
        startApplicationAsync?.cancel()
        startApplicationAsync = null
        binding.btnStartApplication.stop()
        setUIEnabled(true)
    }

    internal fun presentLoginActivity(
        applicationMetadata: ApplicationMetadata,
    ) {
        // The login screen can be cancelled only when a fallback to the first active application
        // exists.
        LoginActivity.presentForResult(
            this,
            applicationMetadata,
            cancelable = this.switchToFirstActiveApplicationOnCancel
        )
    }

    private fun setUIEnabled(enabled: Boolean) {
        // Only the URL field is toggled; the start button shows its own busy state through start
        // and stop.
        binding.etApplicationUrl.isEnabled = enabled
    }

    override fun onStop() {
        // Leaving the foreground, including when LoginActivity or the scanner opens, aborts any
        // pending request and unlocks the screen.
        cancelSelection()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Anything other than RESULT_OK with data, including a missing intent, counts as a
            // cancelled login.
            LoginActivity.REQUEST_CODE -> if (resultCode == Activity.RESULT_OK && data != null) {
                didLoginToApplication(data)
            } else {
                didCancelLogin()
            }
            AbstractCameraScanActivity.REQUEST_CODE_SCAN -> { // result for ScannerActivity
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The scanner returns a ScanResult whose converted value is used as the
                    // application URL, shown in the field and selected.
                    val scanResult = data.getSerializableExtra("scanResult") as ScanResult
                    val applicationUrl = scanResult.converted as String

                    binding.etApplicationUrl.setText(applicationUrl)
                    selectApplicationAtUrl(applicationUrl)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted callback.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun didCancelLogin() {
        // With the fallback flag set, the first active application starts with its saved
        // credential. Otherwise, outside switching, the current application is cleared; while
        // switching, nothing changes.
        if (switchToFirstActiveApplicationOnCancel) {
            applicationManager.firstActiveApplicationMetadata()?.let { metadata ->
                val applicationContainer = applicationContainer
                val context = this@ApplicationSelectorActivity
                val credential = metadata.credential()
                applicationContainer.startApplicationWithBundlesActivity(context, metadata, applicationMetadataUpdated = false, moniker = null, credential = credential!!)
            }
        } else if (!switchingApplications) {
            applicationManager.currentApplicationMetadata = null
        }
    }

    private fun didLoginToApplication(intent: Intent) {
        // Input is blocked and the loading card shown while the application is added. Interaction
        // is enabled again only on failure, because success leaves this screen.
        disableUserInteractions()
        lockOrientationIfNeed()
        binding.vLoadingCard.setVisible(true)
        // LoginActivity returns the metadata and credential as JSON strings under the "metadata"
        // and "credential" extras.
        val metadata = ApplicationMetadata.build(JSONObject(intent.getStringExtra("metadata")!!), this, applicationContainer.authStorage)
        val credential = ApplicationCredential.build(JSONObject(intent.getStringExtra("credential")!!))
        // The URL is read from the field so its fragment can become the moniker; this is null when
        // the field has no text.
        val applicationUrlString = binding.etApplicationUrl.text?.let { getProperApplicationUrlString(it.toString()) }

        selectApplication(metadata, credential) {
            binding.vLoadingCard.setVisible(false)
            when (it) {
                is Either.Left -> {
                    this.handleError(it.left)
                    enableUserInteractions()
                }
                is Either.Right -> {
                    val (def, applicationMetadataUpdated) = it.right
                    val moniker = applicationUrlString?.let { buildMoniker(it, def) }
                    unlockOrientationIfNeed()
                    openApplication(metadata, applicationMetadataUpdated, moniker, credential)
                }
            }
        }
    }

    /**
     * Adds the application, then checks bundle access. A user with no allowed bundle ids gets an
     * AUTHENTICATION_REQUIRED error even though the add succeeded. On success the pair holds the
     * ApplicationDef and whether the metadata was updated.
     */
    private fun selectApplication(applicationMetadata: ApplicationMetadata, credential: ApplicationCredential, completion: (Either<Throwable, Pair<ApplicationDef, Boolean>>) -> Unit) {
        applicationManager.addApplication(applicationMetadata, credential) {
            when (it) {
                is Either.Left -> completion(Either.Left(it.left))
                is Either.Right -> {
                    if (!applicationMetadata.containsAllowedBundleIds(credential.user)) {
                        completion(Either.Left(WebAPIException(WebAPIErrorType.ErrorResponse(WebAPIResponseCode.AUTHENTICATION_REQUIRED), null)))
                    } else {
                        completion(Either.Right(it.right))
                    }
                }
            }
        }
    }

    /**
     * Used by the URL paths; the completion runs before openApplication so the caller can unlock
     * orientation or report errors first.
     */
    internal fun didSelectApplicationMetadata(applicationMetadata: ApplicationMetadata, startApplicationUrl: String, credential: ApplicationCredential, completion: (Either<Throwable, Unit>) -> Unit) {
        selectApplication(applicationMetadata, credential) {
            when (it) {
                is Either.Left -> completion(Either.Left(it.left))
                is Either.Right -> {
                    // The first element is the ApplicationDef despite the name metadata; it is
                    // needed to build the moniker.
                    val (metadata, updated) = it.right
                    val moniker = buildMoniker(startApplicationUrl, metadata)
                    completion(Either.Right(Unit))
                    openApplication(applicationMetadata, updated, moniker, credential)
                }
            }
        }
    }

    private fun openApplication(metadata: ApplicationMetadata, applicationMetadataUpdated: Boolean, moniker: Moniker?, credential: ApplicationCredential) {
        // Switching hands off to switchApplication without a moniker; otherwise the application
        // starts with BundlesActivity and the moniker.
        if (switchingApplications) {
            applicationContainer.switchApplication(this, metadata, applicationMetadataUpdated, credential)
        } else {
            applicationContainer.startApplicationWithBundlesActivity(this, metadata, applicationMetadataUpdated = applicationMetadataUpdated, moniker = moniker, credential = credential)
        }
    }

    private fun getProperApplicationUrlString(applicationUrl: String) = applicationUrl.replaceFirst("^platio:".toRegex(RegexOption.IGNORE_CASE), "https:")

    private fun buildMoniker(applicationUrl: String, applicationDef: ApplicationDef): Moniker? {
        val ref = try {
            URL(applicationUrl).ref
        } catch (e: MalformedURLException) {
            return null
        }

        return Moniker.build(applicationDef, ref ?: "")
    }

    companion object {
        /**
         * Extra keys shared by present, which writes them, and the lazy properties, which read
         * them.
         */
        private const val EXTRA_APPLICATION_URL = "applicationURL"
        private const val EXTRA_APPLICATION_ID = "applicationId"
        private const val EXTRA_SWITCHING_APPLICATIONS = "switchingApplications"
        private const val EXTRA_SWITCH_TO_FIRST_ACTIVE_APPLICATION_ON_CANCEL = "switchToFirstActiveApplicationOnCancel"
        /**
         * Storage key for the proxy settings JSON in authStorage.
         */
        private const val APPLICATION_PROXY_KEY = "applicationProxy"

        /**
         * Opens with no target, either as the start screen or, when switching, over the current
         * application.
         */
        fun present(context: Context, switchingApplications: Boolean = false) {
            this.present(context, null, switchingApplications, false)
        }
        /**
         * Opens for a target given as a GlobalId or a URL; this overload never opens in switching
         * mode.
         */
        fun present(context: Context, application: Either<GlobalId, URL>, switchToFirstActiveApplicationOnCancel: Boolean = false) {
            this.present(context, application, false, switchToFirstActiveApplicationOnCancel)
        }

        /**
         * An id target is stored as its string representation and a URL target as a Serializable
         * URL.
         */
        private fun present(context: Context, application: Either<GlobalId, URL>?, switchingApplications: Boolean = false, switchToFirstActiveApplicationOnCancel: Boolean) {
            val intent = Intent(context, ApplicationSelectorActivity::class.java).apply {
                application?.let {
                    when (it) {
                        is Either.Left -> putExtra(EXTRA_APPLICATION_ID, it.left.stringRepresentation)
                        is Either.Right -> putExtra(EXTRA_APPLICATION_URL, it.right)
                    }
                }
                putExtra(EXTRA_SWITCHING_APPLICATIONS, switchingApplications)
                putExtra(EXTRA_SWITCH_TO_FIRST_ACTIVE_APPLICATION_ON_CANCEL, switchToFirstActiveApplicationOnCancel)
                if (!switchingApplications) {
                    // Outside switching, the task is cleared so the selector becomes the only
                    // activity. When switching, it stacks on the caller, which is why dismiss can
                    // return there.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            context.startActivity(intent)
        }
    }
}
