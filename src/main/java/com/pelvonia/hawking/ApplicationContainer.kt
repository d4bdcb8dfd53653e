/*
 * Runs one application at a time for the signed-in user and ties its lifetime to background
 * checks, notifications and deep links. startApplication activates the metadata's newest version
 * through ApplicationManager, builds an ApplicationContext and a ServiceManager from it, starts
 * the context and begins two self-rescheduling polls on main-looper handlers: a version check
 * every hour and a credential check every five minutes. stopApplication undoes this, notifies and
 * then drops the stopped listeners, and nulls the context; reload, switch, logout and the error
 * flows all stop before they start again. As the SynchronizerManager delegate it keeps at most one
 * pending sync error and shows it once an activity is attached.
 */
package com.pelvonia.hawking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.common.base.Preconditions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.activities.BundleActivity
import com.pelvonia.hawking.activities.BundlesActivity
import com.pelvonia.hawking.activities.DescriptionActivity
import com.pelvonia.hawking.activities.HawkingActivity
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.application.Moniker
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.context.SynchronizerManager
import com.pelvonia.hawking.context.SynchronizerManagerError
import com.pelvonia.hawking.notification.NotificationManager
import com.pelvonia.hawking.notification.PushNotification
import com.pelvonia.hawking.services.ServiceManager
import com.pelvonia.hawking.util.Async
import com.pelvonia.hawking.util.credentials
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.webAPI.WebAPIAsync
import java.net.URI
import java.net.URL
import java.util.Date
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The container that serves as a delegate for SynchronizerManager.
 *
 * This class is mainly responsible for activating application states
 * and managing application resources during a user's login session.
 *
 * @param applicationManager An ApplicationManager.
 * @param authStorage a secure storage for API tokens and other authentication info.
 *
 * @see com.pelvonia.hawking.context.SynchronizerManager.Delegate
 */
class ApplicationContainer(val applicationManager: ApplicationManager, val authStorage: SecureJSONPropertiesStorage, private val androidContext: Context) : SynchronizerManager.Delegate {
    /**
     * A listener of the ApplicationContainer.stopApplication call
     */
    interface OnApplicationStoppedListener {
        /**
         * Notifies the listener that the application has stopped
         * @param context the application context that will be stopped.
         */
        fun onApplicationStopped(context: ApplicationContext)
    }

    //context of the currently running application
    var context: ApplicationContext? = null
        private set

    var sceneCollectionContext: SceneCollectionContext? = null

    //services of the application
    var serviceManager: ServiceManager? = null
        private set

    /**
     * Created once per container and shared by every application run: startApplication registers
     * it for remote notifications and logout unregisters it.
     */
    val notificationManager: NotificationManager = NotificationManager(
        androidContext,
        applicationManager
    )

    /**
     * The in-flight version request, non-null only between its start and its callback;
     * stopCheckingNewVersion cancels it.
     */
    private var checkNewVersionAsync: Async? = null
    private var checkUserAsync: Async? = null
    /**
     * Set when the app goes to the background; while it is still null, checkForceAutoUpdate
     * returns at once, so no forced update happens before the first pause.
     */
    private var lastBackgroundTime: Date? = null

    /**
     * Replacing the value cancels the previous lookup, so starting a new lookup drops an older one
     * and assigning null cancels the one in flight.
     */
    private var openApplicationURLAsync: WebAPIAsync? = null
        set(newValue) {
            field?.cancel()
            field = newValue
        }

    /**
     * The delayed synchronizer pause started by onApplicationPaused; onApplicationResumed cancels
     * it if the app returns within the margin.
     */
    private var pausingSynchronizerManager: Deferred<Unit>? = null

    /**
     * Each poll has its own handler, so removeCallbacksAndMessages(null) on one clears only that
     * poll's pending runnable and leaves the other schedule alone.
     */
    private val checkVersionHandler = Handler(Looper.getMainLooper())
    private val checkUserHandler = Handler(Looper.getMainLooper())
    private val checkVersionRunnable = { checkNewVersion() }
    private val checkUserRunnable = { checkUser() }

    /**
     * The single pending sync error; didFail ignores new failures while it is set, and it is
     * cleared when its dialog closes or the application stops.
     */
    private var errorMessageInfo: ErrorMessageInfo? = null

    /**
     * cancelable is passed to the dialog, and logoutCompletion runs only when the user picks
     * logout in it.
     */
    private data class ErrorMessageInfo(
        val title: String,
        val message: String,
        val cancelable: Boolean,
        val logoutCompletion: (HawkingActivity) -> Unit
    )

    /**
     * Being a set, a listener added twice is notified once; stopApplication empties it, so
     * listeners have to be added again for each run.
     */
    private val applicationStoppedListeners = mutableSetOf<OnApplicationStoppedListener>()

    companion object {
        /**
         * Intervals in milliseconds: 3600000 is one hour, 300000 is five minutes and 120000 is two
         * minutes.
         */
        private const val VERSION_CHECK_INTERVAL = 3600000L
        private const val USER_CHECK_INTERVAL = 300000L
        private const val AUTO_UPDATE_BACKGROUND_VERSION = 3600000L
        private const val PAUSE_SYNCHRONIZER_MANAGER_MARGIN = 120000L
    }

    /**
     * Setting an activity retries processErrorMessage, so an error raised while no activity was
     * attached is shown as soon as one arrives.
     */
    var currentActivity: HawkingActivity? = null
        set(value) {
            field = value
            processErrorMessage()
        }

    /**
     * Starts the application and set the application metadata
     * @param applicationMetadata
     * @param applicationMetadataUpdated Indicates whether or not the metadata is updated remotely.
     * @param credential
     * @param purge whether the user's data is purged before starting.
     */
    fun startApplication(
        applicationMetadata: ApplicationMetadata,
        applicationMetadataUpdated: Boolean,
        credential: ApplicationCredential,
        purge: Boolean = false
    ) {
        FirebaseCrashlytics.getInstance().setUserId(credential.user.id.stringRepresentation)
        ApplicationLogger.instance().log("startApplication: ${applicationMetadata.name}")
        //activate a new version of the application.

        val newApplicationMetadata = this
            .applicationManager
            .activateNewApplicationVersion(applicationMetadata)

        //purge user data if desired
        if (purge)
            // Purging works on the metadata returned by activation, so the data removed belongs to
            // the version that is about to run.
            newApplicationMetadata.purgeDataForUser(credential.user.id)
        // The manager's current metadata is updated before the context is built from it.
        this
            .applicationManager
            .currentApplicationMetadata = newApplicationMetadata
        //start context and services
        this.context = ApplicationContext(
            this
                .authStorage,
            newApplicationMetadata, credential, this
        )

        // The service manager wraps the context assigned just above, and the context is started
        // only after its services exist.
        this.serviceManager = ServiceManager(this.androidContext, this.context!!)
        notificationManager.registerForRemoteNotifications()

        this.context?.start()

        // Each check runs once right away and then schedules itself again from its own callback.
        startCheckingNewApplicationVersion()
        startCheckingUser()

        //notify if the metadata is updated
        if (applicationMetadataUpdated || (newApplicationMetadata.version != applicationMetadata.version))
            // Notifies when the remote metadata was flagged as updated or activation produced
            // another version; for example, passing version 3 and getting back 4 notifies even
            // with the flag false.
            this
                .notifyNewApplicationVersionActivated(newApplicationMetadata)
    }

    /**
     * Starts the application with the bundles activity.
     *
     * @param androidContext
     * @param applicationMetadata The metadata of the application.
     * @param applicationMetadataUpdated Indicates whether or not the metadata is updated remotely.
     * @param moniker
     * @param credential
     * @see .startApplication
     */
    fun startApplicationWithBundlesActivity(
        androidContext: Context,
        applicationMetadata: ApplicationMetadata,
        applicationMetadataUpdated: Boolean,
        moniker: Moniker?,
        credential: ApplicationCredential,
        purge: Boolean = false
    ) {
        // Logs only whether a moniker was given, not its content.
        ApplicationLogger.instance().log("startApplicationWithBundlesActivity: ${applicationMetadata.name}, moniker: ${moniker != null}")
        this
            .startApplication(
                applicationMetadata,
                applicationMetadataUpdated,
                credential,
                purge
            )
        // The bundles screen opens after startApplication, so the new context already exists; with
        // a null moniker it opens with no target.
        BundlesActivity.present(androidContext, moniker)
    }

    /**
     * Reloads the application and recreate the application context.
     *
     * @param androidContext
     */
    fun reloadApplicationWithBundlesActivity(androidContext: Context, purge: Boolean = false) {
        ApplicationLogger.instance().log("reloadApplicationWithBundlesActivity")
        // Requires a running application with a credential; the non-null assertions throw
        // otherwise.
        val currentContext = this.context!!
        val app = currentContext.applicationMetadata
        val credential = currentContext.credential!!
        // Stopping first is needed because stopApplication disposes the context that the restart
        // replaces; the metadata and credential are read before that.
        this.stopApplication()
        this.startApplicationWithBundlesActivity(
            androidContext,
            app,
            false,
            null,
            credential,
            purge
        )
    }

    /**
     * Switches application by stopping the current application and starting another one.
     *
     * @param androidContext
     * @param applicationMetadata
     * @param applicationMetadataUpdated
     * @param moniker
     */
    fun switchApplication(
        androidContext: Context,
        applicationMetadata: ApplicationMetadata,
        applicationMetadataUpdated: Boolean,
        credential: ApplicationCredential,
        moniker: Moniker? = null
    ) {
        ApplicationLogger.instance().log("switching to the application ${applicationMetadata.name}")
        // stopApplication checks that a context exists, so switching with no running application
        // throws IllegalStateException.
        stopApplication()
        this.startApplicationWithBundlesActivity(androidContext, applicationMetadata, applicationMetadataUpdated, moniker, credential)
    }

    /**
     * logout, restart the application and show the application selector.
     * @param androidContext
     *
     */
    fun logout(androidContext: Context) {
        ApplicationLogger.instance().log("logging out")
        notificationManager.unregisterForRemoteNotification(androidContext)
        this.context?.logout()
        // Clears the stored credential of every known application, not only the running one.
        for (applicationMetadata in this.applicationManager.applicationMetadatas())
            applicationMetadata.clearCredential()
        this.restart(androidContext)
    }

    /**
     * opens url. If this url is associated to the application, switch to another application if needed
     *
     * @param activity the activity where to open the url.
     * @param url the deep link url to open.
     * @param completion a handler which is triggered when the url opening is completed.
     */
    fun openURL(activity: Activity, url: URL, completion: () -> Unit) {
        ApplicationLogger.instance().log("opening deep link: $url")
        //check if external link
        val ref = url.ref

        if (ref != null && ref.startsWith("!/")) {
            this.openExternalURL(activity, url)
            completion()
        } else {
            //try to fetch metadata associated to the url
            this.openApplicationURL(activity, url, completion)
        }
    }

    /**
     * Order matters: the auto-update check reads lastBackgroundTime first, then the pending pause
     * is cancelled so a return within two minutes never pauses sync, and finally the synchronizer
     * is resumed.
     */
    fun onApplicationResumed() {
        // check to see if app should be auto updated
        this.checkForceAutoUpdate()
        this.pausingSynchronizerManager?.cancel()
        this.pausingSynchronizerManager = null
        // resume synchronizer manager if context is available
        this.context?.synchronizerManager?.resume()
    }

    /**
     * Called when the application is paused (put into background)
     */
    fun onApplicationPaused() {
        this.lastBackgroundTime = Date()
        // Cancelling the earlier job keeps at most one delayed pause pending.
        this.pausingSynchronizerManager?.cancel()
        // Runs on the main dispatcher and pauses the synchronizer two minutes after backgrounding;
        // delay is cancellable, and isActive checks again before pausing.
        this.pausingSynchronizerManager = GlobalScope.async(Dispatchers.Main) {
            delay(PAUSE_SYNCHRONIZER_MANAGER_MARGIN)
            if (isActive)
                // context is read when the delay ends, so if the application stopped in the
                // meantime nothing is paused.
                context?.synchronizerManager?.pause()
        }
    }

    /**
     * Goes through the field setter, which cancels the lookup in flight.
     */
    fun cancelOpeningURL() {
        this.openApplicationURLAsync = null
    }

    fun addOnApplicationStoppedListener(listener: OnApplicationStoppedListener) {
        this.applicationStoppedListeners.add(listener)
    }

    fun removeOnApplicationStoppedListener(listener: OnApplicationStoppedListener) {
        this.applicationStoppedListeners.remove(listener)
    }

    //delegate
    override fun didFail(error: SynchronizerManagerError) {
        // The first error wins: later failures are dropped until the shown one is dismissed or the
        // application stops.
        if (this.errorMessageInfo != null) return

        ApplicationLogger.instance().log("did fail with error: ${error.type}")

        val errInfo: ErrorMessageInfo = when (error.type) {
            SynchronizerManagerError.Type.APPLICATION_NOT_FOUND -> {
                val title = this.androidContext.getString(R.string.error_title_application_not_found)
                val message = this.androidContext.getString(R.string.error_message_sync_application_not_found)
                // Not cancelable; choosing logout moves to the first active application, or to the
                // selector if there is none.
                ErrorMessageInfo(title, message, false) {
                    this.switchToFirstActive(it)
                }
            }

            SynchronizerManagerError.Type.AUTHENTICATION_FAILED -> {
                val title = this.androidContext.getString(R.string.error_title_sync_failed_to_login)
                val message = this.androidContext.getString(R.string.error_message_sync_failed_to_login)
                // Clears only this application's credential, stops it and opens the selector
                // preselected with its id.
                ErrorMessageInfo(title, message, false) { activity ->
                    val app = this.context!!.applicationMetadata
                    app.clearCredential()
                    this.stopApplication()
                    ApplicationSelectorActivity.present(activity, Either.Left(app.id), true)
                }
            }

            SynchronizerManagerError.Type.OTHER -> {
                val title = this.androidContext.getString(R.string.error_title_sync_failed)
                // Cancelable, and uses the error's own message, falling back to "Unknown" when it
                // has none.
                ErrorMessageInfo(title, error.message ?: "Unknown", true) { activity ->
                    val app = this.context!!.applicationMetadata
                    app.clearCredential()
                    this.stopApplication()
                    ApplicationSelectorActivity.present(activity, Either.Left(app.id), true)
                }
            }
        }

        this.errorMessageInfo = errInfo
        this.processErrorMessage()
    }

    /**
     * Logs out and stops the current application, then restarts with the first active
     * application's stored credential, which must be non-null; with none, the current metadata is
     * cleared and the plain selector opens.
     */
    private fun switchToFirstActive(activity: HawkingActivity) {
        this.context!!.logout()
        this.stopApplication()
        val app = applicationManager.firstActiveApplicationMetadata()
        when (app) {
            null -> {
                applicationManager.currentApplicationMetadata = null
                ApplicationSelectorActivity.present(activity)
            }
            else -> {
                val credential = app.credential()!!
                startApplicationWithBundlesActivity(activity,app, false, null, credential)
            }
        }
    }

    //private

    private fun openApplicationURL(activity: Activity, url: URL, completion: () -> Unit) {
        // A Right result carries the metadata matching the URL; a Left sends the URL to the
        // browser. The callback clears the field before routing.
        openApplicationURLAsync = ApplicationManager.applicationMetadataFromUrl(url, androidContext, this.authStorage) {
            this.openApplicationURLAsync = null
            when (it) {
                is Either.Right ->
                    openMetadataWithURLFragment(activity, it.right, url.credentials(), url.ref, completion)
                is Either.Left -> {
                    this.openExternalURL(activity, url)
                    completion()
                }
            }
        }
    }

    private fun openExternalURL(activity: Activity, url: URL) {
        // Resolves the activity that handles a generic https view, then sends the real URL
        // explicitly to that package; if none resolves, nothing is opened.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        val defaultBrowser = intent.resolveActivity(this.androidContext.packageManager)

        defaultBrowser?.let {
            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                setPackage(it.packageName)
                data = Uri.parse(url.toString())
            }
            activity.startActivity(browserIntent)
        }
    }

    private fun openMetadataWithURLFragment(activity: Activity, applicationMetadata: ApplicationMetadata, auth: Pair<String, String>?, urlFragment: String?, completion: () -> Unit) {
        // Rebuilds the application's own URL with the credentials taken from the deep link as user
        // info, each part passed through Uri.encode and joined with ":", and with the deep link's
        // fragment; null auth gives no user info.
        val applicationURL: URL? = applicationMetadata
            .url
            ?.toURI()
            ?.let { uri ->
                val userInfo: String? = auth
                    ?.let { it.toList().joinToString(":") { value -> Uri.encode(value) } }

                return@let URI(uri.scheme, userInfo, uri.host, uri.port, uri.path, uri.query, urlFragment)
                    .toURL()
            }

        ApplicationLogger.instance().log("openMetadataWithURLFragment: $urlFragment")

        // With no running application, the selector opens with the rebuilt URL when there is one,
        // and completion runs either way.
        when (val currentContext = this.context) {
            null -> {
                if (applicationURL != null) {
                    ApplicationSelectorActivity.present(activity, Either.Right(applicationURL))
                }
                completion()
            }
            else -> {
                //application is currently loaded
                val currentApplicationMatch = (currentContext.applicationMetadata.id == applicationMetadata.id)
                when {
                    currentApplicationMatch -> {
                        //open bundle
                        if (urlFragment != null) {
                            // Moniker.build may return null, and the bundle is resolved against
                            // the current context's bundle definitions.
                            val moniker = Moniker.build(currentContext.applicationMetadata.applicationDef, urlFragment)
                            val bundle = moniker?.resolveBundleDef(currentContext.bundleDefs)

                            when {
                                // The bundle opens directly only when it is the one already
                                // selected; in every other case the bundles list opens with the
                                // moniker, which may be null.
                                bundle != null && (currentContext.selectedBundleId == bundle.id) -> {
                                    BundleActivity.present(activity, bundle, moniker!!.record)
                                }
                                else -> {
                                    BundlesActivity.present(activity, moniker, false)
                                }
                            }
                        }
                        completion()
                    }
                    // A different application with a URL: if it is unknown locally or has no
                    // stored credential, the current one stops and the selector opens with the
                    // URL; otherwise it switches.
                    applicationURL != null -> {
                        //switch to URL application
                        val tempApplicationMetadata = this.applicationManager.applicationMetadata(applicationMetadata.id)
                        when (tempApplicationMetadata) {
                            null -> {
                                // stopApplication's precondition holds here, since this branch is
                                // reached only with a non-null context.
                                this.stopApplication()
                                ApplicationSelectorActivity.present(activity, Either.Right(applicationURL), true)
                            }
                            else -> {
                                when (val credential = tempApplicationMetadata.credential()) {
                                    null -> {
                                        this.stopApplication()
                                        ApplicationSelectorActivity.present(activity, Either.Right(applicationURL), true)
                                    }
                                    else -> {
                                        // The moniker is built against the target application's
                                        // definition, not the current one.
                                        val tempMoniker = if (urlFragment != null)
                                            Moniker.build(tempApplicationMetadata.applicationDef, urlFragment)
                                        else
                                            null
                                        this.switchApplication(activity, tempApplicationMetadata, false, credential, tempMoniker)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        //the application has no URL
                        completion()
                    }
                }
            }
        }
    }

    /**
     * Needs both a pending error and an attached activity; when either is missing it returns and
     * waits for didFail or the currentActivity setter to call it again.
     */
    private fun processErrorMessage() {
        val errInfo = this.errorMessageInfo ?: return
        val activity = this.currentActivity ?: return
        activity.showErrorMessage(errInfo.title, errInfo.message, errInfo.cancelable) { hawkingActivityCompat, logout ->
            this.errorMessageInfo = null
            if (logout)
                errInfo.logoutCompletion(hawkingActivityCompat)
        }
    }

    /**
     * Order: polls stop before disposal so no callback touches a disposed context, services are
     * disposed before the context, and listeners get the disposed context before the field is
     * nulled and the set is cleared.
     */
    private fun stopApplication() {
        Preconditions.checkState(this.context != null)
        this.errorMessageInfo = null
        stopCheckingNewVersion()
        stopCheckingUser()
        serviceManager!!.dispose()
        serviceManager = null
        val context = this.context!!
        context.dispose()
        for (listener in applicationStoppedListeners)
            listener.onApplicationStopped(context)
        this.context = null
        this.applicationStoppedListeners.clear()
    }

    private fun notifyNewApplicationVersionActivated(applicationMetadata: ApplicationMetadata) {
        val versionDescription = applicationMetadata.applicationDef.versionDescription
        // With a version description the notification opens DescriptionActivity; without one it
        // carries an empty Intent and an empty body.
        val intent = if (versionDescription != null) {
            val activityTitle = this.androidContext.getString(R.string.application_version_description)
            DescriptionActivity.getIntent(this.androidContext, activityTitle, versionDescription)
        } else
            Intent()

        NotificationManager.displayPushNotification(
            this.androidContext,
            intent,
            PushNotification(
                this.androidContext.getString(R.string.application_version_notification_title),
                if (versionDescription != null)
                    this.androidContext.getString(R.string.application_version_notification_body)
                else
                    ""
            )
        )
    }

    private fun startCheckingNewApplicationVersion() {
        this.checkNewVersion()
    }

    private fun startCheckingUser() {
        this.checkUser()
    }

    private fun checkUser() {
        // Stopping first cancels any pending or in-flight check, so only one cycle runs; with no
        // context it returns and the loop ends.
        stopCheckingUser()
        val context = this.context ?: return
        this.checkUserAsync = context.updateCredential(
        ) {
            this.checkUserAsync = null
            // The next check is posted five minutes after this one completes, not five minutes
            // after it started.
            this.checkUserHandler
                .postDelayed({ this.checkUserRunnable() }, USER_CHECK_INTERVAL)
        }
    }

    /**
     * stops the application and opens the application selector.
     */
    private fun restart(androidContext: Context) {
        this.stopApplication()
        ApplicationSelectorActivity.present(androidContext)
    }

    /**
     * Same cycle as checkUser, every hour, and it requires the running context to have a
     * credential.
     */
    private fun checkNewVersion() {
        this.stopCheckingNewVersion()
        val context = this.context ?: return
        val credential = this.context!!.credential!!

        this.checkNewVersionAsync = this
            .applicationManager
            .checkAndPrepareNewApplicationVersion(context.applicationMetadata, credential)
            { applicationValidationAndUpdateError ->
                this.checkNewVersionAsync = null
                // Rescheduled whatever the callback receives.
                this
                    .checkVersionHandler
                    .postDelayed({ this.checkVersionRunnable() }, VERSION_CHECK_INTERVAL)
            }
    }

    private fun stopCheckingNewVersion()  {
        this.checkNewVersionAsync?.cancel()
        this.checkNewVersionAsync = null
        checkVersionHandler.removeCallbacksAndMessages(null)
    }

    private fun stopCheckingUser() {
        this.checkUserAsync?.cancel()
        this.checkUserAsync = null
        checkUserHandler.removeCallbacksAndMessages(null)
    }

    private fun checkForceAutoUpdate() {
        // Elapsed milliseconds since the last pause; the range starts one past an hour, so exactly
        // 3600000 ms does not trigger and 3600001 does.
        when (val bgDurationInMillis = this.lastBackgroundTime?.let { Date().time - it.time } ?: return) {
            in (AUTO_UPDATE_BACKGROUND_VERSION + 1)..Long.MAX_VALUE -> {
                val context = this.context ?: return
                val activity = this.currentActivity ?: return
                // Reloads only when a context and an activity both exist and the manager reports a
                // newer version, using the activity as the Android context.
                if (this.applicationManager.isNewVersionAvailableForApplication(context.applicationMetadata))
                    this.reloadApplicationWithBundlesActivity(activity)
            }
        }
    }

    private fun removeNotificationEndpoint(context: Context, applicationMetadata: ApplicationMetadata) {
        // Runs only when the application still has a stored credential, which is passed along to
        // remove its endpoint.
        applicationMetadata.credential()?.run {
            this@ApplicationContainer.notificationManager.removeNotificationEndpoint(context, applicationMetadata, this)
        }
    }

    fun removeApplication(context: Context, applicationMetadata: ApplicationMetadata) {
        ApplicationLogger.instance().log("Remove application: ${applicationMetadata.name}:${applicationMetadata.version}")
        // The manager removes the application first, and the endpoint is removed afterwards with
        // the same metadata object.
        this.applicationManager.removeApplication(applicationMetadata)
        this.removeNotificationEndpoint(context, applicationMetadata)
    }
}
