/*
 * Android Application that, when created, turns on crash reporting, initializes the script,
 * reachability and keychain singletons, and either restarts a stored application session or clears
 * stored credentials. It builds an ApplicationContainer lazily from a file-backed metadata store
 * and a secure store. It then forwards process foreground and background changes, and the
 * currently resumed HawkingActivity, to that container. Under Robolectric all startup work is
 * skipped except registering the activity callbacks. It also supplies the default Camera2
 * configuration to CameraX.
 */
package com.pelvonia.hawking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvonia.hawking.activities.HawkingActivity
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.util.storage.FileJSONPropertiesStorage
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.synkron.model.ExprScript
import com.pelvonia.synkron.model.QueryScript
import com.pelvonia.synkron.sync.Reachability
import com.pelvonia.synkron.util.Keychain
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import java.io.File

open class HawkingApplication : Application(),
    Application.ActivityLifecycleCallbacks,
    CameraXConfig.Provider,
    DefaultLifecycleObserver {

    companion object {

        /**
         * Assigned at the start of onCreate; reading it before that throws, because it is
         * lateinit.
         */
        lateinit var instance: HawkingApplication
    }

    val applicationContainer: ApplicationContainer by lazy {
        setupApplicationContainer()
    }

    override fun onCreate() {
        super<Application>.onCreate()
        // Set before any other startup step, so the companion's instance can be used during the
        // rest of onCreate.
        instance = this
        // Skipping this block under Robolectric also skips the process lifecycle observer, so
        // onResume and onPause never run in those tests.
        if (!isRoboUnitTest()) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.isCrashlyticsCollectionEnabled = true
            // Uploads crash reports cached from earlier runs that were not yet sent.
            crashlytics.sendUnsentReports()
            // Every message logged through ApplicationLogger becomes a Crashlytics log line
            // attached to later reports.
            ApplicationLogger.initialize { message ->
                crashlytics.log(message)
            }
            ExprScript.initialize(this)
            QueryScript.initialize(this)
            Reachability.initialize(this)
            Keychain.initialize(this)
            // This first access of applicationContainer runs setupApplicationContainer.
            val applicationManager = applicationContainer.applicationManager
            val existingMetadata = applicationManager.currentApplicationMetadata
            if (existingMetadata != null) {
                val credential = existingMetadata.credential()
                // The stored application is started again only when it holds a credential whose
                // user its metadata allows, and with the metadata not marked as updated.
                if (credential != null && existingMetadata.containsAllowedBundleIds(credential.user)) {
                    applicationContainer.startApplication(
                        applicationMetadata = existingMetadata,
                        applicationMetadataUpdated = false,
                        credential = credential
                    )
                }
            } else {
                // Runs only when there is no current metadata; if metadata exists but has no
                // permitted credential, nothing is started and nothing is cleared.
                applicationManager.applicationMetadatas()
                    .forEach { it.clearCredential() }
            }
            // Observing ProcessLifecycleOwner ties onResume and onPause to the whole app entering
            // or leaving the foreground, not to any single activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        registerActivityLifecycleCallbacks(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        applicationContainer.onApplicationResumed()
        // Runs after the container is told of the resume, so reachability listeners get a fresh
        // update on every return to the foreground.
        Reachability.instance().dispatchUpdate()
    }

    override fun onPause(owner: LifecycleOwner) {
        applicationContainer.onApplicationPaused()
    }

    private fun setupApplicationContainer(): ApplicationContainer {
        // Metadata is kept as JSON under filesDir/metadata_storage, and the one secure storage
        // instance is shared by the manager and the container.
        val metadataFileStorage = FileJSONPropertiesStorage(File(filesDir, "metadata_storage"))
        val backendSecureStorage = SecureJSONPropertiesStorage(this)
        val applicationManager = ApplicationManager(this, metadataFileStorage, backendSecureStorage)
        return ApplicationContainer(applicationManager, backendSecureStorage, this)
    }

    //===========================================================
    // Implement Application.ActivityLifecycleCallbacks
    //===========================================================
    override fun onActivityPaused(activity: Activity) {
        // Any paused activity clears the reference, including activities that are not
        // HawkingActivity.
        applicationContainer.currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        // Other activity types are never recorded, so currentActivity stays null while one of them
        // is resumed.
        if (activity is HawkingActivity) {
            applicationContainer.currentActivity = activity
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    //===========================================================


    //===========================================================
    // Implement CameraXConfig.Provider
    //===========================================================
    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }
    //===========================================================


    //===========================================================
    // Environment detection
    //===========================================================
    private fun isRoboUnitTest(): Boolean {
        // Robolectric reports this fingerprint value, which is how a unit-test run is detected.
        return "robolectric" == Build.FINGERPRINT
    }
    //===========================================================
}
