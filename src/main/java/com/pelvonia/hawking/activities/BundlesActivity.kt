/*
 * Shows the current application's bundle list and routes the user into a chosen bundle, to the
 * applications or settings screens, or through a logout confirmation. onCreate builds the views,
 * the adapter and the view-model observer, and registers the credential-change observer for the
 * activity's whole life. onResume and onPause pair the version observer, the logo subscription and
 * the avatar retriever, so these exist only while the screen is in front. A moniker passed as a
 * launch extra or a new intent is resolved against the context's bundle definitions and, when it
 * matches, opens that bundle. Selecting a bundle records it on the shared application context, and
 * each onResume clears that record again.
 */
package com.pelvonia.hawking.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.bundles.BundlesAdapter
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.application.Moniker
import com.pelvonia.hawking.application.NEW_VERSION_AVAILABLE
import com.pelvonia.hawking.application.APPLICATION_ID_USER_INFO_KEY
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.context.CHANGE_CREDENTIAL
import com.pelvonia.hawking.context.OLD_CREDENTIAL
import com.pelvonia.hawking.context.NEW_CREDENTIAL
import com.pelvonia.hawking.databinding.ActivityBundlesBinding
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.util.disableUserInteractions
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.permissions.Permissions
import com.pelvonia.hawking.util.permissions.requestPermissions
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.viewmodels.BundlesActivityViewModel
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.PublishSubject

class BundlesActivity: ApplicationAwareHawkingActivity(), BundlesAdapter.Listener {

    companion object {
        private const val EXTRA_MONIKER = "moniker"
        /**
         * With clearTask true the activity starts in a new task that replaces existing ones; with
         * false, CLEAR_TOP is used, and a moniker then reaches a running instance through
         * onNewIntent. The moniker extra is put even when it is null.
         */
        fun present(context: Context, moniker: Moniker? = null, clearTask: Boolean = true) {
            val intent = Intent(context, BundlesActivity::class.java)
            intent.flags = if (clearTask) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                           else Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(EXTRA_MONIKER, moniker)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBundlesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applicationManager = applicationContainer.applicationManager
        // The container's context must already be set when this screen is created; a null context
        // throws here.
        applicationContext = applicationContainer.context!!

        setupUI()
        setupObserver()

        // Registered once and removed only in onDestroy, so credential changes are handled even
        // while the activity is paused.
        credentialObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.CHANGE_CREDENTIAL,
                                                                          applicationContext) { credentialChangeNotification(it) }
        val oneTimeMoniker = getOneTimeActivityParam(EXTRA_MONIKER) as Moniker?
        if (savedInstanceState == null) {
            if (oneTimeMoniker != null) {
                handleMoniker(oneTimeMoniker)
            }
        }
        // Runs only on API levels above S_V2, that is 33 and up, where posting notifications needs
        // a runtime permission.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            requestPermissions(this, Permissions.PERMISSIONS_NOTIFICATIONS, 117,
                getString(R.string.notifications_rationale))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handles a moniker delivered to an instance that is already running; the extra read in
        // onCreate is not read again.
        val newMoniker = intent.getParcelableExtra<Moniker>(EXTRA_MONIKER)
        if (newMoniker != null) {
            handleMoniker(newMoniker)
        }
    }

    override fun onResume() {
        super.onResume()

        binding.header.ivUpdateAvailable.setVisible(applicationManager.isNewVersionAvailableForApplication(applicationContext.applicationMetadata))
        // Added on every resume and removed in onPause, so at most one version observer is
        // registered at a time. The notification must carry params with the application id key
        // holding a GlobalId, or the cast throws; ids for other applications are ignored.
        versionObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.NEW_VERSION_AVAILABLE,
                                                                       applicationManager) { notification ->
            val applicationId = notification.params!![Notification.ParamKey.APPLICATION_ID_USER_INFO_KEY] as GlobalId
            if (applicationId == applicationContext.applicationMetadata.id) {
                binding.header.ivUpdateAvailable.setVisible(true)
                // Accepting the alert disables interaction before the container reloads the
                // application back into this activity.
                alertManager.presentApplicationNewVersion {
                    disableUserInteractions()
                    applicationContainer.reloadApplicationWithBundlesActivity(this)
                }
            }
        }

        // The current metadata must be non-null. It is kept in a field so that onPause
        // unsubscribes from the same object, and the subscription comes before the download
        // request so that a finished download reaches the subscriber.
        metadata = applicationManager.currentApplicationMetadata!!
        metadata.logo.subscribe(logoSubscriber)
        metadata.downloadApplicationLogoIfNeeded()

        // The callback shows the avatar and drops the reference; if it has not fired by onPause,
        // the retriever is disposed there.
        userAvatarRetriever = UserAvatarRetriever(this, applicationContext.users, applicationContext.user.id) {
            binding.footer.rivUserAvatar.setImageBitmap(it)
            userAvatarRetriever = null
        }

        // Returning from a bundle leaves no bundle selected; selectBundle sets both values again.
        applicationContext.selectedBundleId = null
        applicationContext.synchronizerManager.currentBundleDef = null
    }

    override fun onPause() {
        super.onPause()
        metadata.logo.unSubscribe(logoSubscriber)
        userAvatarRetriever?.dispose()
        userAvatarRetriever = null
        NotificationCenter.defaultCenter.removeObserver(versionObserver)
    }

    override fun onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(credentialObserver)
        super.onDestroy()
    }

    // region Bundles Adapter Listener

    override fun onBundleClick(bundleDef: BundleDef) = performSingleClick { selectBundle(bundleDef) }

    // endregion

    // region ApplicationContainer.Listener

    override fun onApplicationStopped(context: ApplicationContext) {
        finish()
    }
    // endregion

    private lateinit var binding: ActivityBundlesBinding

    private val viewModel: BundlesActivityViewModel by viewModels()

    private lateinit var applicationManager: ApplicationManager
    private lateinit var applicationContext: ApplicationContext
    private lateinit var bundlesAdapter: BundlesAdapter
    private lateinit var metadata: ApplicationMetadata
    private var userAvatarRetriever: UserAvatarRetriever? = null

    /**
     * Null values are ignored, so the previously shown logo stays in place.
     */
    private val logoSubscriber = object: PublishSubject.Subscriber<Bitmap?> {
        override fun didChange(newValue: Bitmap?) {
            newValue?.let {
                binding.header.rivAppLogo.setImageBitmap(it)
            }
        }
    }

    private lateinit var versionObserver: NotificationCenter.Observer
    private lateinit var credentialObserver: NotificationCenter.Observer

    /**
     * Stores the selection on the context and the synchronizer manager, then opens the bundle
     * screen, passing the moniker's record when one is given.
     */
    private fun selectBundle(bundle: BundleDef, moniker: Moniker.Record? = null) {
        applicationContext.selectedBundleId = bundle.id
        applicationContext.synchronizerManager.currentBundleDef = bundle
        BundleActivity.present(this, bundle, moniker)
    }

    private fun setupUI() {
        bundlesAdapter = BundlesAdapter(lifecycleScope, this)
        bundlesAdapter.bundleDefs = applicationContext.bundleDefs
        binding.rvBundles.adapter = bundlesAdapter
        binding.header.tvAppName.text = applicationManager.currentApplicationMetadata!!.displayName
        binding.footer.tvUserName.text = applicationContext.user.name

        binding.header.clAppInfo.setSingleClickListener {
            ApplicationsActivity.present(this)
        }

        binding.header.ibSettings.setSingleClickListener {
            SettingsActivity.present(this)
        }

        binding.footer.clUserInfo.setSingleClickListener {
            // Clicks are blocked while the dialog is pending; the dismiss listener turns them back
            // on.
            it.isClickable = false
            viewModel.showLogoutDialog()
        }
    }

    private fun setupObserver() {
        // The flag lives in the view model, so after recreation the observer receives it again and
        // shows the dialog again while it is still true. A null value throws at the non-null
        // assertion.
        viewModel.logoutDialogVisible.observe(this) {
            if (it!!) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.logout_confirm_message))
                    .setOnDismissListener {
                        binding.footer.clUserInfo.isClickable = true
                        viewModel.dismissLogoutDialog()
                    }
                    .setPositiveButton(getString(R.string.dialog_button_logout)) { dialog: DialogInterface, _ ->
                        applicationContainer.logout(this)
                        dialog.dismiss()
                    }
                    .setNegativeButton(getString(R.string.dialog_button_cancel)) { dialog: DialogInterface, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }

    private fun handleMoniker(moniker: Moniker) {
        // A moniker that resolves to no bundle is silently ignored.
        val bundleDef = moniker.resolveBundleDef(applicationContext.bundleDefs)

        if (bundleDef != null) {
            // Select the bundle on a later pass of the main loop.
            Handler(Looper.getMainLooper()).post {
                selectBundle(bundleDef, moniker.record)
            }
        }
    }

    /**
     * Both credential keys must be present in the params. A change in privileges reloads the whole
     * application. With the same privileges, an empty bundle list logs the user out, and otherwise
     * the list is refreshed in place.
     */
    internal fun credentialChangeNotification(notification: Notification) {
        val oldCredentials = notification.params!![Notification.ParamKey.OLD_CREDENTIAL] as ApplicationCredential
        val newCredentials = notification.params!![Notification.ParamKey.NEW_CREDENTIAL] as ApplicationCredential

        if (!newCredentials.user.hasSamePrivileges(oldCredentials.user)) {
            applicationContainer.reloadApplicationWithBundlesActivity(this)
        } else {
            if (applicationContext.bundleDefs.isEmpty()) {
                applicationContainer.logout(this)
            } else {
                reloadBundles()
            }
        }
    }

    private fun reloadBundles() {
        // Assigns the context's current list to the adapter, the same way setupUI does.
        bundlesAdapter.bundleDefs = applicationContext.bundleDefs
    }
}
