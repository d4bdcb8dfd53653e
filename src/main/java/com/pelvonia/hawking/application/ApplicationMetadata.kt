/*
 * Represents one remote application and the on-device state that belongs to it. It holds the
 * server connection fields and converts them to and from JSON through `jsonObject` and `build`. It
 * lays out a directory tree keyed by application id and, for the package, by version. It downloads
 * and unzips the application package, parses it lazily into `applicationDef`, keeps login and
 * proxy data in secure storage, and wraps the web API calls. `applicationDef` reads
 * `application.json` from disk on first access. For that reason `downloadApplicationPackage` has
 * to finish before anything that touches it: `updateNotificationEndpoint`,
 * `purgeUnusedCollections` and `containsAllowedBundleIds`.
 */
package com.pelvonia.hawking.application

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.model.AssetResolver
import com.pelvonia.hawking.parser.ApplicationParser
import com.pelvonia.hawking.util.Async
import com.pelvonia.hawking.util.metadataURL
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.NotificationEndpoint
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.PublishSubject
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.getGlobalId
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.DefaultWebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import org.apache.commons.io.FileUtils
import org.json.JSONObject
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.Objects
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The constructor `url` is not stored as passed; the `url` property keeps its `metadataURL()`
 * form. The class is an `AssetResolver` so that `ApplicationParser` can load images from this
 * version's assets folder.
 */
class ApplicationMetadata(
    val host: String,
    val port: Int,
    val tls: Boolean,
    val id: GlobalId,
    val version: Int,
    val name: String,
    val title: String?,
    val credentialId: GlobalId?,
    val feature: Int,
    val singleSignOnEnabled: Boolean,
    url: URL?,
    private val context: Context,
    private val authStorage: SecureJSONPropertiesStorage)
    : AssetResolver {


    /**
     * Produces the object that `build` reads back. `title` and `credentialId` are written only
     * when non-null. A null `url` goes through `put`, and org.json drops the key for a null value,
     * so `build` later sees an empty string and restores null.
     */
    val jsonObject: JSONObject
        get() {
            val jsonObject = JSONObject()
            jsonObject.put(FIELD_HOST, host)
            jsonObject.put(FIELD_PORT, port)
            jsonObject.put(FIELD_TLS, tls)
            jsonObject.put(FIELD_ID, id.jsonValue)
            jsonObject.put(FIELD_VERSION, version)
            jsonObject.put(FIELD_NAME, name)
            if (title != null) {
                jsonObject.put(FIELD_TITLE, title)
            }
            val credentialId = credentialId
            if (credentialId != null) {
                jsonObject.put(FIELD_CREDENTIAL_ID, credentialId.jsonValue)
            }
            jsonObject.put(FIELD_FEATURE, feature)
            jsonObject.put(FIELD_SINGLE_SIGN_ON_ENABLED, singleSignOnEnabled)
            jsonObject.put(FIELD_URL, url?.toString())

            return jsonObject
        }

    /**
     * All versions share this folder, for example `<filesDir>/<id>/3/application.json` for version
     * 3. It must be initialized before `applicationPackageDirectory`, which reads it while the
     * object is being built.
     */
    val applicationDirectory: File =
        File(context.applicationContext.filesDir, id.stringRepresentation)

    /**
     * Points at the folder for the current version only; version 3 gives
     * `<applicationDirectory>/3`. Older versions are reached through
     * `applicationPackageDirectory(Int)`.
     */
    private val applicationPackageDirectory: File =
        applicationPackageDirectory(version)

    /**
     * Whether this file exists is how the code decides that the package for this version is
     * installed. `downloadApplicationPackage` and `saveApplicationPackage` both check it.
     */
    private val packagePath: File =
        File(applicationPackageDirectory, "application.json")

    /**
     * Holds per-user data as `users/<userId>/collections/<collectionId>` (see
     * `dataDirectoryForCollection`). Its contents survive version changes because the folder is
     * not under a version folder.
     */
    val dataDirectory: File =
        File(applicationDirectory, "data")

    /**
     * Shared by all users. `purgeDataForUser` deletes it completely.
     */
    val cacheDirectory: File =
        File(applicationDirectory, "cache")

    private val assetsDirectory: File =
        File(applicationPackageDirectory, "assets")

    private val logoPath: File =
        File(applicationPackageDirectory, "logo.png")

    private val dataDirectoryForUsers: File =
        File(dataDirectory, "users")

    private val cacheDirectoryForCollections: File =
        File(cacheDirectory, "collections")
    /**
     * Stores the converted URL. `checkNewVersion` passes this converted value to the new instance,
     * whose constructor applies `metadataURL()` to it again.
     */
    val url: URL? = url?.metadataURL()

    /**
     * Serializes the exists-check and the extraction in `saveApplicationPackage`, so two
     * concurrent downloads cannot both unzip into the same folder.
     */
    private val applicationPackageLock = ReentrantLock()

    /**
     * Starts as null. `downloadApplicationLogoIfNeeded` fills it on the main thread and `purge`
     * disposes it.
     */
    val logo = PublishSubject<Bitmap?>(null)
    val displayName: String
        get() = title ?: name

    /**
     * The first access reads and parses the file on the calling thread. If the file is missing or
     * parsing throws, Kotlin's `lazy` stays uninitialized and tries again on the next access.
     */
    val applicationDef: ApplicationDef by lazy {
        loadApplicationDef()
    }

    /**
     * Tied to this instance's `version`. `checkNewVersion` builds a separate config when it needs
     * to address a newer version.
     */
    val connectionConfig: ConnectionConfig by lazy {
        connectionConfigWithVersion(version)
    }

    /**
     * Uses `credentialId` when it is set, otherwise `id`. Applications that share a `credentialId`
     * therefore read and write the same saved username and password.
     */
    private val storedCredentialKey = "storedCredential.${(credentialId ?: id).stringRepresentation}"

    /**
     * Makes two requests. The first, with this version's config, returns the server's
     * `maxVersion`. If that is higher, a second request is pinned to `maxVersion` and returns the
     * metadata, from which a new instance is built with this host, port, tls, url, context and
     * storage. Example: with version 3 and maxVersion 5, the second call uses applicationVersion
     * 5. An equal or lower maxVersion completes with `Right(null)`, and errors from either request
     * arrive as `Left`.
     */
    fun checkNewVersion(credential: ApplicationCredential, completion: (Either<Exception, ApplicationMetadata?>) -> Unit): Async {
        // Captured by the callback so that the returned `Async` can also cancel the second
        // request. It stays null until the first response arrives.
        var innerWebAPIAsync: WebAPIAsync? = null
        val outerWebAPIAsync = DefaultWebAPI(connectionConfig, credential.credential, proxyAuthentication()).application { result ->
            when (result) {
                is Either.Right -> {
                    val version = result.right
                    if (version.maxVersion > this.version) {
                        val config = connectionConfigWithVersion(version.maxVersion)
                        val api = DefaultWebAPI(config, credential.credential, proxyAuthentication())
                        innerWebAPIAsync = api.application { metadataResult ->
                            when (metadataResult) {
                                is Either.Right -> {
                                    val application = metadataResult.right
                                    // The new instance has its own version folder and its own lazy
                                    // `applicationDef`, so its package still has to be downloaded
                                    // separately.
                                    val applicationMetadata = ApplicationMetadata(
                                        host = host,
                                        port = port,
                                        tls = tls,
                                        id = application.id,
                                        version = application.version,
                                        name = application.name,
                                        title = application.title,
                                        credentialId = application.credentialId,
                                        feature = application.feature,
                                        singleSignOnEnabled = application.singleSignOnEnabled,
                                        url = url,
                                        context = context,
                                        authStorage = authStorage
                                    )
                                    completion(Either.Right(applicationMetadata))
                                }
                                is Either.Left -> {
                                    completion(Either.Left(metadataResult.left))
                                }
                            }
                        }
                    } else {
                        completion(Either.Right(null))
                    }
                }
                is Either.Left -> {
                    completion(Either.Left(result.left))
                }
            }
        }
        return Async {
            outerWebAPIAsync.cancel()
            innerWebAPIAsync?.cancel()
        }
    }

    fun downloadApplicationPackage(credential: ApplicationCredential, completion: (Either<Throwable, ApplicationDef>) -> Unit): Async {
        ApplicationLogger.instance().log("Application $name:$version downloading package")
        var webapi: WebAPIAsync? = null
        var job: Job? = null
        // When the package is already unpacked, `completion` runs synchronously on the caller's
        // thread with the lazily loaded definition, and no request is made.
        if (packagePath.exists()) {
            ApplicationLogger.instance().log("Application $name:$version package already exists")
            completion(Either.Right(applicationDef))
        } else {
            webapi = DefaultWebAPI(connectionConfig, credential.credential, proxyAuthentication()).applicationPackage { result ->

                when (result) {
                    is Either.Right -> {
                        // Writing and unzipping run off the main thread. The job is stored so that
                        // the returned `Async` can cancel it once it has started.
                        job = GlobalScope.launch {
                            try {
                                saveApplicationPackage(result.right)
                                // force main thread
                                withContext(Dispatchers.Main) {
                                    try {
                                        // Parses the fresh file directly rather than through the
                                        // lazy property, and only then reports success on the main
                                        // thread.
                                        val applicationDef = loadApplicationDef()
                                        completion(Either.Right(applicationDef))
                                    } catch (e: Exception) {
                                        FirebaseCrashlytics.getInstance().recordException(e)
                                        // Removing the version folder also removes
                                        // `application.json`, so the next call downloads again
                                        // instead of finding `packagePath` and re-reading a file
                                        // that failed to parse.
                                        FileUtils.deleteQuietly(applicationPackageDirectory)
                                        completion(Either.Left(e))
                                    }
                                }
                            } catch (e: Exception) {
                                // Covers failures while writing or extracting the zip.
                                // `completion` is still delivered on the main thread.
                                ApplicationLogger.instance().log("Application $name:$version failed to unpack package: ${e.message}")

                                withContext(Dispatchers.Main) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    completion(Either.Left(e))
                                }
                            }
                        }
                        // Makes this branch evaluate to `Unit` instead of the `Job` returned by
                        // `launch`.
                        Unit
                    }
                    is Either.Left -> {
                        ApplicationLogger.instance().log("Application $name:$version failed to download package: ${result.left}")
                        completion(Either.Left(result.left))
                    }
                }
            }
        }

        return Async {
            webapi?.cancel()
            job?.cancel()
        }
    }

    fun updateNotificationEndpoint(endpointId: String?,
                                   credential: ApplicationCredential, token: String, completion: (Either<Exception, NotificationEndpoint>) -> Unit): Async {
        // When the package disables notifications, this returns an empty `Async` and never calls
        // `completion`.
        if (!applicationDef.notificationsEnabled) {
            return Async()
        }

        val api = DefaultWebAPI(connectionConfig, credential.credential, proxyAuthentication())

        // A null `endpointId` registers a new endpoint for `token`. Otherwise the existing
        // endpoint is updated with the token.
        return Async(
            if (endpointId == null) {
                api.createNotificationEndpoint(token, completion)
            } else {
                api.updateNotificationEndpoint(endpointId, token, completion)

            }
        )
    }

    fun removeNotificationEndpoint(endpointId: String, credential: ApplicationCredential, completion: (Either<Exception, Unit?>) -> Unit) {
        // Returns no handle, so this request cannot be cancelled.
        DefaultWebAPI(connectionConfig, credential.credential, proxyAuthentication()).deleteNotificationEndpoint(endpointId, completion)
    }

    fun credential(): ApplicationCredential? {
        // The session credential is keyed by `id` alone, unlike `storedCredentialKey`, which
        // prefers `credentialId`.
        val jsonObject = authStorage.get<JSONObject>(id.stringRepresentation) ?: return null
        return ApplicationCredential.build(jsonObject)
    }

    fun setCredential(credential: ApplicationCredential?) {
        ApplicationLogger.instance().log("Application $name: setCredential ${credential != null}")

        // Passing null deletes the entry, so a later `credential()` returns null.
        if (credential == null) {
            authStorage.remove(id.stringRepresentation)
        } else {
            authStorage.putJSONObject(id.stringRepresentation, credential.jsonObject)
        }
    }

    fun clearCredential() {
        ApplicationLogger.instance().log("Application $name: clearCredential")
        setCredential(null)
    }

    fun purge() {
        // Removes this application's files, its session credential and its saved login, then
        // disposes `logo`. Because the saved-login key can be shared through `credentialId`, this
        // also clears the login for other applications that use the same `credentialId`.
        ApplicationLogger.instance().log("Application $name:$version: purge")
        FileUtils.deleteQuietly(applicationDirectory)
        FileUtils.deleteQuietly(cacheDirectory)

        clearCredential()
        saveStoredCredential(null)
        logo.dispose()
    }

    fun purgeOldVersionsInBackground() {
        // Deletes only the package folders of lower versions, which are `1`, `2` and `3` when
        // `version` is 4. Per-user data and cache are left untouched. Nothing waits for it to
        // finish.
        GlobalScope.launch {
            for (oldVersion in 1 until version) {
                val packageDirectory = applicationPackageDirectory(oldVersion)
                FileUtils.deleteQuietly(packageDirectory)
            }
        }
    }

    fun purgeUnusedCollections() {
        // Needs the package to be loaded, because collections are kept or deleted based on the
        // current definition. Each user folder's `collections` directory is pruned first, then the
        // shared cache.
        val applicationDef = applicationDef
        val userIdList = dataDirectoryForUsers.listFiles()
        if (userIdList != null) {
            for (userFile in userIdList) {
                val userId = LocalId(userFile.name)
                purgeCollectionsDirectory(applicationDef, dataDirectoryForCollectionsForUser(userId))

            }
        }

        purgeCollectionsDirectory(applicationDef, cacheDirectoryForCollections)
    }

    private fun purgeCollectionsDirectory(applicationDef: ApplicationDef, collectionsDirectory: File) {
        // `listFiles()` returns null for a missing folder, in which case nothing is deleted.
        val collectionsList = collectionsDirectory.listFiles()
        if (collectionsList != null) {
            for (collectionFile in collectionsList) {
                val collectionId = LocalId(collectionFile.name)
                // Folder names are treated as collection ids. A folder whose id is not in the
                // current definition, for example a collection dropped in a newer version, is
                // deleted together with its contents.
                if (applicationDef.collectionDefById(collectionId) == null) {
                    FileUtils.deleteQuietly(collectionFile)
                }
            }
        }
    }

    fun purgeDataForUser(userId: LocalId) {
        ApplicationLogger.instance().log("Application $name:$version: purgeData")
        // The cache is not split by user, so clearing one user's data also clears the cached
        // collections of all users.
        FileUtils.deleteQuietly(dataDirectoryForUser(userId))
        FileUtils.deleteQuietly(cacheDirectory)
    }


    fun containsAllowedBundleIds(forUser: AuthenticatedUser): Boolean {
        val applicationDef = applicationDef
        val availableBundleIds = applicationDef.bundleDefs.map { it.id }
        // A user with null `bundleIds` is always allowed. Otherwise at least one id must overlap.
        // User `[a, b]` against available `[b, c]` gives `{b}` and returns true. An empty user
        // list returns false.
        return forUser.bundleIds?.intersect(availableBundleIds)?.isNotEmpty() ?: true
    }

    // region Helpers

    internal fun saveApplicationPackage(applicationPackage: ByteArray) {
        // Writes the downloaded zip to a temporary file, then extracts it into this version's
        // folder while holding the lock.
        ApplicationLogger.instance().log("Application $name:$version downloaded package")

        val tempDirectory = File(context.applicationContext.cacheDir, "temp")
        // Id, version and the current millisecond time make the name distinct between concurrent
        // downloads.
        val tempPath = File(tempDirectory, "${id.stringRepresentation}_${version}_${Date().time}.zip")
        return try {
            FileUtils.writeByteArrayToFile(tempPath, applicationPackage)
            applicationPackageLock.withLock {
                val packageDirectory = applicationPackageDirectory
                // Checked again under the lock, so a second caller that finishes later returns
                // without extracting. The early `return` still runs the `finally` block below.
                if (packagePath.exists()) {
                    return
                }
                packageDirectory.mkdirs()

                // `packagePath` exists after this step only if the archive has `application.json`
                // at its root.
                ZipFile(tempPath).extractAll(packageDirectory.absolutePath)
                ApplicationLogger.instance().log("Application $name:$version package unpack completed")
            }
        } finally {
            // Runs on success, on the early return and on failure, so temporary zips do not pile
            // up.
            FileUtils.deleteQuietly(tempPath)
        }
    }

    fun dataDirectoryForUser(userId: LocalId): File {
        return File(dataDirectoryForUsers, userId.stringRepresentation)
    }

    fun dataDirectoryForCollection(collectionId: LocalId, userId: LocalId): File {
        val directoryForCollections = dataDirectoryForCollectionsForUser(userId)
        return File(directoryForCollections, collectionId.stringRepresentation)
    }

    fun cacheDirectoryForCollection(collectionId: LocalId): File {
        return File(cacheDirectoryForCollections, collectionId.stringRepresentation)
    }

    private fun applicationPackageDirectory(version: Int): File {
        return File(applicationDirectory, version.toString())
    }

    internal fun loadApplicationDef(): ApplicationDef {
        // `String(ByteArray)` decodes the bytes with the platform default charset. The parser
        // receives this instance as its `AssetResolver`.
        val data = packagePath.readBytes()

        val parser = ApplicationParser(this)
        return parser.parseJSONData(String(data))
    }

    override suspend fun assetImage(imageName: String): Bitmap? {
        // Image names resolve against the assets of this instance's version only.
        return decodeImage(File(assetsDirectory, imageName))
    }

    /**
     * Reads on the IO dispatcher. It returns null when the file is missing, and also when
     * `BitmapFactory` cannot decode the bytes.
     */
    internal suspend fun decodeImage(imageFile: File) = withContext(Dispatchers.IO) {
        if (imageFile.exists()) {
            val imageData = imageFile.readBytes()
            BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        } else {
            null
        }
    }


    private fun connectionConfigWithVersion(version: Int): ConnectionConfig {
        // `DeviceId.get()` is called each time a config is built.
        return ConnectionConfig(
            host = host,
            port = port,
            tls = tls,
            applicationId = id,
            applicationVersion = version,
            deviceId = DeviceId.get()
        )
    }


    private fun dataDirectoryForCollectionsForUser(userId: LocalId): File {
        return File(dataDirectoryForUser(userId), "collections")
    }

    //endregion

    fun saveStoredCredential(credential: StoredCredential?) {
        // Null and `NotStored` both erase the saved login. Only `Stored` writes an entry, as a
        // JSON object with `name` and `password`.
        if (credential == null || credential is StoredCredential.NotStored) {
            authStorage.remove(storedCredentialKey)
            return
        }

        if (credential is StoredCredential.Stored) {
            val jsonObject = JSONObject()
            jsonObject.put("name", credential.username)
            jsonObject.put("password", credential.password)

            authStorage.putJSONObject(storedCredentialKey, jsonObject)
        }
    }

    fun loadStoredCredential(): StoredCredential? {
        // Returns `Stored` or null and never `NotStored`. `getString` throws `JSONException` when
        // a key is missing.
        val credential = authStorage.get<JSONObject>(storedCredentialKey) ?: return null
        val username = credential.getString("name")
        val password = credential.getString("password")
        return StoredCredential.Stored(username, password)
    }

    sealed class StoredCredential {
        class Stored(val username: String, val password: String) : StoredCredential()
        object NotStored : StoredCredential()
    }

    fun authenticate(username: String, password: String, completion: (Either<Exception, Pair<AuthenticatedUser, AppToken>>) -> Unit): WebAPIAsync {
        // Uses the constructor without a credential, because login, SAML verification and password
        // reset happen before a session exists.
        return DefaultWebAPI(connectionConfig, proxyAuthentication())
            .authenticate(username, password, completion)
    }

    fun verifySAML(loginId: String, completion: (Either<Exception, Pair<AuthenticatedUser, AppToken>>) -> Unit): WebAPIAsync {
        return DefaultWebAPI(connectionConfig, proxyAuthentication())
            .verifySAML(loginId, completion)
    }

    fun resetPassword(email: String, completion: (Either<Exception, Unit?>) -> Unit): WebAPIAsync {
        return DefaultWebAPI(connectionConfig, proxyAuthentication())
            .resetPassword(email, completion)
    }

    private fun proxyAuthentication() =
        ProxyAuthentication.build(authStorage.get<JSONObject>("applicationProxy"))

    override fun equals(other: Any?) =
        if (other is ApplicationMetadata) {
            // Two instances are equal when host, port, tls, id and version match. Name, title and
            // the other fields are ignored, and `hashCode` uses the same five values.
            host == other.host && port == other.port && tls == other.tls && id == other.id && version == other.version
        } else {
            false
        }

    override fun hashCode(): Int {
        return Objects.hash(host, port, tls, id.stringRepresentation, version)
    }

    fun downloadApplicationLogoIfNeeded() {
        if (logoPath.exists()) {
            // A cached logo file is decoded without a request. `decodeImage` moves the file read
            // to the IO dispatcher, and the assignment runs on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                logo.value = decodeImage(logoPath)
            }
        } else {
            DefaultWebAPI(connectionConfig, proxyAuthentication()).logo { result ->
                when (result) {
                    is Either.Right -> GlobalScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            // The version folder may not exist yet when the logo arrives before
                            // the package, so it is created first. A failed fetch leaves `logo`
                            // unchanged.
                            applicationPackageDirectory.mkdirs()
                            FileUtils.writeByteArrayToFile(logoPath, result.right)
                        }
                        logo.value = decodeImage(logoPath)
                    }
                    is Either.Left -> Unit
                }
            }

        }
    }

    companion object {
        /**
         * These keys are shared by `jsonObject` and `build`, which must agree on them for the
         * round trip to work.
         */
        private const val FIELD_HOST = "host"
        private const val FIELD_PORT = "port"
        private const val FIELD_TLS = "tls"
        private const val FIELD_ID = "id"
        private const val FIELD_VERSION = "version"
        private const val FIELD_NAME = "name"
        private const val FIELD_TITLE = "title"
        private const val FIELD_URL = "url"
        private const val FIELD_CREDENTIAL_ID = "credentialId"
        private const val FIELD_FEATURE = "feature"
        private const val FIELD_SINGLE_SIGN_ON_ENABLED = "singleSignOnEnabled"
        private const val FIELD_USER = "user"
        private const val FIELD_PASSWORD = "password"

        /**
         * Host, port, tls, id, version, name and feature are required, and `get*` throws
         * `JSONException` when any of them is missing. An empty title or credentialId becomes
         * null, single sign-on defaults to false, and a malformed URL becomes null instead of
         * failing the whole build.
         */
        fun build(jsonObject: JSONObject, context: Context, authStorage: SecureJSONPropertiesStorage): ApplicationMetadata {
            val host = jsonObject.getString(FIELD_HOST)
            val port = jsonObject.getInt(FIELD_PORT)
            val tls = jsonObject.getBoolean(FIELD_TLS)
            val id = jsonObject.getGlobalId(FIELD_ID)
            val version = jsonObject.getInt(FIELD_VERSION)
            val name = jsonObject.getString(FIELD_NAME)
            val title = jsonObject.optString(FIELD_TITLE).let {
                if (it.isNotEmpty()) it else null
            }
            val credentialId = jsonObject.optString(FIELD_CREDENTIAL_ID).let {
                if (it.isNotEmpty()) GlobalId(it) else null
            }
            val feature = jsonObject.getInt(FIELD_FEATURE)
            val singleSignOnEnabled = jsonObject.optBoolean(FIELD_SINGLE_SIGN_ON_ENABLED, false)
            val url = jsonObject.optString(FIELD_URL).let {
                try {
                    if (it.isNotEmpty()) URL(it) else null
                } catch (e: MalformedURLException) {
                    null
                }
            }

            return ApplicationMetadata(
                host = host,
                port = port,
                tls = tls,
                id = id,
                version = version,
                name = name,
                title = title,
                credentialId = credentialId,
                feature = feature,
                singleSignOnEnabled = singleSignOnEnabled,
                url = url,
                context = context,
                authStorage = authStorage
            )
        }

    }
}
