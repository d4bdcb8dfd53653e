/*
 * Keeps a persisted list of installed application metadata, sorted by display name, plus a list of
 * downloaded newer versions not yet activated, and the index of the current application. All three
 * are reloaded from PropertiesStorage on construction and written back by save(). The companion's
 * web API helpers fetch metadata, and addApplication downloads the package before it swaps the
 * entry in. checkAndPrepareNewApplicationVersion downloads a newer version into the prepared list
 * and posts NEW_VERSION_AVAILABLE; activateNewApplicationVersion later moves it into the installed
 * list. Each change to the installed list adjusts the current index so it keeps naming the same
 * entry, and most public mutations end with save().
 */
package com.pelvonia.hawking.application

import com.pelvonia.synkron.util.Notification
import android.content.Context
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.util.Async
import com.pelvonia.hawking.util.storage.PropertiesStorage
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.model.Application
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.util.toJsonArray
import com.pelvonia.synkron.webAPI.DefaultWebAPI
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posted by addPreparedApplicationMetadata once a newer version has been downloaded and staged.
 */
val Notification.Name.Companion.NEW_VERSION_AVAILABLE: Notification.Name get() = Notification.Name("NEW_VERSION_AVAILABLE")

/**
 * Key under which that notification's userInfo carries the GlobalId of the application that has a
 * staged version.
 */
val Notification.ParamKey.Companion.APPLICATION_ID_USER_INFO_KEY: Notification.ParamKey get() = Notification.ParamKey("APPLICATION_ID_USER_INFO_KEY")

class ApplicationManager(context: Context, private val storage: PropertiesStorage, private val authStorage: SecureJSONPropertiesStorage) {

    companion object {

        /**
         * Highest feature level accepted for a new version. checkAndPrepareNewApplicationVersion
         * reports UNSUPPORTED_FEATURE above it, so a checked version with feature 7 is never
         * downloaded.
         */
        const val MAX_FEATURE = 6

        /**
         * Re-fetches metadata from the same server as an existing entry, using its connection
         * config's API URL without the version part.
         */
        fun latestApplicationMetadata(applicationMetadata: ApplicationMetadata, context: Context, authStorage: SecureJSONPropertiesStorage, completion: (Either<Throwable, ApplicationMetadata>) -> Unit): WebAPIAsync {
            val connectionConfig: ConnectionConfig = applicationMetadata.connectionConfig
            return applicationMetadataFromUrl(URL(connectionConfig.webAPIUrlWithoutVersion().toString()), context, authStorage, completion)
        }

        /**
         * Builds the web API for the URL with the device id and with proxy credentials read from
         * the "applicationProxy" entry of the secure storage. It then combines the resulting
         * connection config (host, port, tls, id, version) with the application's name, title,
         * credential id, feature and single sign-on flag into a new ApplicationMetadata. Failures
         * are passed to completion unchanged.
         */
        fun applicationMetadataFromUrl(url: URL, context: Context, authStorage: SecureJSONPropertiesStorage, completion: (Either<Throwable, ApplicationMetadata>) -> Unit): WebAPIAsync {
            return DefaultWebAPI.webApi(url, DeviceId.get(), ProxyAuthentication.build(authStorage.get<JSONObject>("applicationProxy"))) { result ->
                when (result) {
                    is Either.Right -> {
                        val webAPI: WebAPI = result.right.first
                        val config: ConnectionConfig = webAPI.config
                        val application: Application = result.right.second

                        val applicationMetadata = ApplicationMetadata(config.host, config.port, config.tls, config.applicationId, config.applicationVersion,
                                application.name, application.title, application.credentialId, application.feature, application.singleSignOnEnabled, url,
                                context, authStorage)
                        completion(Either.Right(applicationMetadata))
                    }
                    is Either.Left -> completion(Either.Left(result.left))
                }
            }
        }

        /**
         * Storage keys shared by save() and the init functions; renaming one makes previously
         * saved state unreadable under the new key.
         */
        private const val applicationMetadatasKey = "applicationMetadatas"
        private const val preparedApplicationMetadatasKey = "preparedApplicationMetadatas"
        private const val currentApplicationIndexKey = "currentApplicationMetadataIndex"

        /**
         * Orders by displayName. metadataInsertionIndex binary-searches with it, which gives
         * correct positions only while the installed list stays sorted by this comparator.
         */
        private val compareApplicationMetadata = Comparator<ApplicationMetadata> { lhs: ApplicationMetadata, rhs: ApplicationMetadata ->
            lhs.displayName.compareTo(rhs.displayName)
        }

    }
    // Property initializers run in order, so the index below is checked against the list loaded
    // here.
    private val applicationMetadatas: MutableList<ApplicationMetadata> = initApplicationMetadatas(context, authStorage)
    private val preparedApplicationMetadatas: MutableList<ApplicationMetadata> = initPreparedApplicationMetadatas(context, authStorage)
    private var currentApplicationMetadataIndex: Int? = initCurrentApplicationMetadataIndex(applicationMetadatas)

    // Starts purgeOldVersionsInBackground for every loaded entry on each construction.
    init {
        for (applicationMetadata in applicationMetadatas) {
            applicationMetadata.purgeOldVersionsInBackground()
        }
    }

    // Outcome of checkAndPrepareNewApplicationVersion when the check itself succeeds.
    enum class CheckVersionResult {
        AVAILABLE,
        UNAVAILABLE,
        UNSUPPORTED_FEATURE
    }

    fun applicationMetadata(id: GlobalId): ApplicationMetadata? {
        return applicationMetadatas.firstOrNull {x -> x.id == id }
    }

    // Derived from the stored index rather than held as an object, so every insertion and removal
    // must keep the index in step. Setting it saves immediately.
    var currentApplicationMetadata: ApplicationMetadata?
        get() {
            val currentApplicationMetadataLocal = currentApplicationMetadataIndex
            if (currentApplicationMetadataLocal == null) {
                return null
            } else {
                return applicationMetadatas[currentApplicationMetadataLocal]
            }
        }
        set(value) {
            if (value == null) {
                currentApplicationMetadataIndex = null
            } else {
                currentApplicationMetadataIndex = applicationMetadatas.indexOf(value)
            }
            save()
        }

    // If an entry with the same id and version is already installed, this completes at once with
    // its definition and false, without downloading. Otherwise it downloads the package first, and
    // only on success replaces any entry with the same id; the Boolean then reports whether an
    // older entry was replaced. Replacing the current application clears the current index,
    // because removeApplicationMetadata nulls it when the removed position equals it.
    fun addApplication(applicationMetadata: ApplicationMetadata, credential: ApplicationCredential, completion: (Either<Throwable, Pair<ApplicationDef, Boolean>>) -> Unit) {
        val currentApplicationMetadata = applicationMetadataById(applicationMetadata.id)
        if (currentApplicationMetadata != null && currentApplicationMetadata.version == applicationMetadata.version) {
            completion(Either.Right(Pair(currentApplicationMetadata.applicationDef, false)))
        } else {
            applicationMetadata.downloadApplicationPackage(credential) { x ->
                when (x) {
                    is Either.Right -> {
                        val applicationMetadataToBeRemoved = applicationMetadataById(applicationMetadata.id)
                        if (applicationMetadataToBeRemoved != null) {
                            removeApplicationMetadata(applicationMetadataToBeRemoved)
                        }
                        addApplicationMetadata(applicationMetadata)
                        save()
                        completion(Either.Right(Pair(x.right, applicationMetadataToBeRemoved != null)))
                    }
                    is Either.Left -> completion(Either.Left(x.left))
                }
            }
        }
    }

    // Saves before purge() so the stored list no longer includes the application once its data is
    // purged.
    fun removeApplication(applicationMetadata: ApplicationMetadata) {
        removeApplicationMetadata(applicationMetadata)
        save()
        applicationMetadata.purge()
    }

    fun removeAllApplications() {
        ApplicationLogger.instance().log("Removing all applications")
        // Iterates over a copy because removeApplication mutates the list being walked.
        for (applicationMetadata in applicationMetadatas.toList()) {
            removeApplication(applicationMetadata)
        }
    }

    // True only once a newer version has been downloaded and staged, not when it has merely been
    // seen on the server.
    fun isNewVersionAvailableForApplication(applicationMetadata: ApplicationMetadata): Boolean {
        return preparedApplicationMetadataForApplicationMetadata(applicationMetadata) != null
    }

    // Checks against the staged version if one exists, so only something newer than that triggers
    // another download. A non-null result within MAX_FEATURE is downloaded, staged, saved and
    // reported as AVAILABLE. A null result is UNAVAILABLE. The returned Async cancels the check
    // and, once it has started, the download.
    fun checkAndPrepareNewApplicationVersion(applicationMetadata: ApplicationMetadata, credential: ApplicationCredential, completion: (Either<Throwable, CheckVersionResult>) -> Unit): Async {
        val preparedApplicationMetadataForApplicationMetadata = preparedApplicationMetadataForApplicationMetadata(applicationMetadata)
        val applicationMetadataToCheck = preparedApplicationMetadataForApplicationMetadata ?: applicationMetadata

        // Assigned inside the check callback, so the cancel lambda reads this variable when it
        // runs rather than a value fixed at return time.
        var downloadApplicationAsync: Async? = null
        val checkNewVersionAsync = applicationMetadataToCheck.checkNewVersion(credential) { x ->
            when (x) {
                is Either.Right -> {
                    val checked = x.right
                    if (checked != null) {
                        checked.version > applicationMetadataToCheck.version
                        if (checked.feature <= MAX_FEATURE) {
                            downloadApplicationAsync = checked.downloadApplicationPackage(credential) { y ->
                                when (y) {
                                    is Either.Right -> {
                                        addPreparedApplicationMetadata(checked)
                                        save()
                                        completion(Either.Right(CheckVersionResult.AVAILABLE))
                                    }
                                    is Either.Left -> completion(Either.Left(y.left))
                                }
                            }
                        } else {
                            completion(Either.Right(CheckVersionResult.UNSUPPORTED_FEATURE))
                        }
                    } else {
                        completion(Either.Right(CheckVersionResult.UNAVAILABLE))
                    }
                }
                is Either.Left -> completion(Either.Left(x.left))
            }
        }
        return Async {
            checkNewVersionAsync.cancel()
            downloadApplicationAsync?.cancel()
        }
    }

    // Returns the input unchanged if nothing is staged. Otherwise it puts the staged version at
    // its sorted position, drops it from the staged list and saves. Only then does it run
    // purgeUnusedCollections and purgeOldVersionsInBackground on the new entry.
    fun activateNewApplicationVersion(applicationMetadata: ApplicationMetadata): ApplicationMetadata {
        val newVersion = preparedApplicationMetadataForApplicationMetadata(applicationMetadata)
        if (newVersion == null) {
            return applicationMetadata
        }

        removeApplicationMetadata(applicationMetadata)
        addApplicationMetadata(newVersion)
        removePreparedApplicationMetadata(newVersion)
        save()
        newVersion.purgeUnusedCollections()
        newVersion.purgeOldVersionsInBackground()

        return newVersion
    }

    // Returns the first installed application, in display-name order, whose credential() is
    // non-null.
    fun firstActiveApplicationMetadata(): ApplicationMetadata? {
        for (applicationMetadata in applicationMetadatas) {
            if (applicationMetadata.credential() != null) {
                return applicationMetadata
            }
        }
        return null
    }

    private fun preparedApplicationMetadataForApplicationMetadata(applicationMetadata: ApplicationMetadata): ApplicationMetadata? {
        return preparedApplicationMetadatas.firstOrNull { x -> x.id == applicationMetadata.id }
    }

    // Shifts the current index when the new entry lands at or before it. For example, with current
    // 2 and insertion at 1, the index becomes 3 and still names the same entry.
    private fun addApplicationMetadata(applicationMetadata: ApplicationMetadata) {
        val currentApplicationMetadataIndexValue: Int? = currentApplicationMetadataIndex
        // Keeps the list sorted by display name
        val index: Int = metadataInsertionIndex(applicationMetadatas, applicationMetadata)
        if (currentApplicationMetadataIndexValue != null) {
            if (index <= currentApplicationMetadataIndexValue) {
                currentApplicationMetadataIndex = currentApplicationMetadataIndexValue + 1
            }
        }
        applicationMetadatas.add(index, applicationMetadata)
    }

    // Removing before the current entry decrements the index, removing the current entry clears
    // it, and removing after it leaves it alone. Entries not in the list are ignored.
    private fun removeApplicationMetadata(applicationMetadata: ApplicationMetadata) {
        val index = applicationMetadatas.indexOf(applicationMetadata)
        if (index != -1) {
            val currentApplicationMetadataIndexValue = currentApplicationMetadataIndex
            if (currentApplicationMetadataIndexValue != null) {
                if (index < currentApplicationMetadataIndexValue) {
                    currentApplicationMetadataIndex = currentApplicationMetadataIndexValue - 1
                } else if (index == currentApplicationMetadataIndexValue) {
                    currentApplicationMetadataIndex = null
                }
            }
            applicationMetadatas.removeAt(index)
        }
    }

    // Replaces any staged entry with the same id, so at most one staged version per application
    // exists, then notifies listeners. Callers must call save() themselves.
    internal fun addPreparedApplicationMetadata(applicationMetadata: ApplicationMetadata) {
        removePreparedApplicationMetadata(applicationMetadata)
        preparedApplicationMetadatas.add(applicationMetadata)
        val userInfo = mapOf<Notification.ParamKey, Any>(Notification.ParamKey.APPLICATION_ID_USER_INFO_KEY to applicationMetadata.id)
        NotificationCenter.defaultCenter.postNotification(Notification.Name.NEW_VERSION_AVAILABLE,
                this, userInfo)
    }

    private fun removePreparedApplicationMetadata(applicationMetadata: ApplicationMetadata) {
        // Matches by id rather than equality, so a different version of the same application is
        // also removed.
        val index = preparedApplicationMetadatas.indexOfFirst { x -> x.id == applicationMetadata.id }
        if (index != -1) {
            preparedApplicationMetadatas.removeAt(index)
        }
    }

    private fun metadataInsertionIndex(applicationMetadatas: List<ApplicationMetadata>, applicationMetadata: ApplicationMetadata): Int {
        var index = applicationMetadatas.binarySearch(applicationMetadata, compareApplicationMetadata)
        // binarySearch returns -(insertionPoint + 1) when no equal name exists, so -3 becomes 2.
        // When an equal name is found, the new entry goes at that position.
        if (index < 0) {
            index = -(index + 1)
        }
        return index
    }

    // Writes all three pieces of state. A null current index is passed straight to putInt.
    internal fun save() {
        storage.putJSONArray(applicationMetadatasKey, applicationMetadatas.map { x -> x.jsonObject }.toJsonArray())
        storage.putJSONArray(preparedApplicationMetadatasKey, preparedApplicationMetadatas.map { x -> x.jsonObject }.toJsonArray())
        storage.putInt(currentApplicationIndexKey, currentApplicationMetadataIndex)
    }

    private fun applicationMetadataById(applicationId: GlobalId): ApplicationMetadata? {
        return applicationMetadatas.firstOrNull { x -> x.id == applicationId }
    }

    fun applicationMetadatas(): List<ApplicationMetadata> {
        return applicationMetadatas
    }

    private fun initCurrentApplicationMetadataIndex(applicationMetadatas: MutableList<ApplicationMetadata>): Int? {
        // A missing or out-of-range stored index, such as 5 for a 3-entry list, yields no current
        // application.
        val index = storage.get<Int>(currentApplicationIndexKey) ?: -1
        return if (index >= 0 && index < applicationMetadatas.size) {
            index
        } else {
            null
        }
    }

    private fun initApplicationMetadatas(context: Context, authStorage: SecureJSONPropertiesStorage): MutableList<ApplicationMetadata> {
        val applicationMetadatas = mutableListOf<ApplicationMetadata>()
        val applicationMetadataJsonObjects = storage.get<JSONArray>(applicationMetadatasKey)
        if (applicationMetadataJsonObjects != null) {
            // Each stored element is cast to JSONObject and rebuilt through
            // ApplicationMetadata.build with the shared context and secure storage. Stored order
            // is kept, so the sort order written by save() carries over.
            applicationMetadatas.addAll((0 until applicationMetadataJsonObjects.length()).map { x -> ApplicationMetadata.build(applicationMetadataJsonObjects.get(x) as JSONObject, context, authStorage) })
        }
        return applicationMetadatas
    }

    private fun initPreparedApplicationMetadatas(context: Context, authStorage: SecureJSONPropertiesStorage): MutableList<ApplicationMetadata> {
        val preparedApplicationMetadatas = mutableListOf<ApplicationMetadata>()
        val preparedApplicationMetadataJsonObjects = storage.get<JSONArray>(preparedApplicationMetadatasKey)
        if (preparedApplicationMetadataJsonObjects != null) {
            // Same rebuild as for installed entries, applied to the staged versions.
            preparedApplicationMetadatas.addAll((0 until preparedApplicationMetadataJsonObjects.length()).map { x -> ApplicationMetadata.build(preparedApplicationMetadataJsonObjects.get(x) as JSONObject, context, authStorage)
            })
        }
        return preparedApplicationMetadatas
    }

}
