/*
 * Holds the per-user state of one signed-in application: the credential, the users store, a
 * property file in the user's data directory, and a cache of collections for visible bundles plus
 * service definitions. The constructor derives collection definitions from the credential's user,
 * creates each collection and hands the list to a SynchronizerManager, which start and dispose
 * then drive. A local record total is kept by adding each collection's count when it is cached and
 * applying the deltas that collections post to the default NotificationCenter. Changes to that
 * total are re-posted as CHANGE_LOCAL_RECORDS_COUNT. logout and dispose remove observers, then
 * dispose the manager and the collections.
 */
package com.pelvonia.hawking.context

import android.util.Log
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.ServiceDef
import com.pelvonia.hawking.util.Async
import com.pelvonia.hawking.util.storage.FileJSONPropertiesStorage
import com.pelvonia.hawking.util.storage.PropertiesStorage
import com.pelvonia.hawking.util.storage.SecureJSONPropertiesStorage
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.DefaultUsers
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.DefaultCollection
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT
import com.pelvonia.synkron.model.collection.COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * CHANGE_CREDENTIAL is posted with OLD_CREDENTIAL and NEW_CREDENTIAL params;
 * CHANGE_LOCAL_RECORDS_COUNT is posted with no params.
 */
val Notification.Name.Companion.CHANGE_CREDENTIAL: Notification.Name
    get() = Notification.Name("CHANGE_CREDENTIAL")

val Notification.Name.Companion.CHANGE_LOCAL_RECORDS_COUNT: Notification.Name
    get() = Notification.Name("CHANGE_LOCAL_RECORDS_COUNT")

val Notification.ParamKey.Companion.OLD_CREDENTIAL: Notification.ParamKey
    get() = Notification.ParamKey("OLD_CREDENTIAL")

val Notification.ParamKey.Companion.NEW_CREDENTIAL: Notification.ParamKey
    get() = Notification.ParamKey("NEW_CREDENTIAL")

val Notification.Name.Companion.COPY_FIELD_TEXT: Notification.Name
    get() = Notification.Name("COPY_FIELD_TEXT")

class ApplicationContext {

    val applicationMetadata: ApplicationMetadata
    val authStorage: SecureJSONPropertiesStorage
    // Every assignment, including null on logout, is mirrored into applicationMetadata by the
    // private setter.
    var credential: ApplicationCredential? = null
        private set(value) {
            field = value
            this.applicationMetadata.setCredential(value)
        }

    val proxyAuthentication: ProxyAuthentication?
    val users: DefaultUsers

    val synchronizerManager: SynchronizerManager
    // Keyed by collection definition id; filled lazily by collectionByCollectionDef and emptied by
    // disposeCollections.
    private val collections: MutableMap<LocalId, Collection> = mutableMapOf()
    private val collectionObservers: MutableList<NotificationCenter.Observer> = mutableListOf()
    private val propertiesStorage: PropertiesStorage
    var isDisposed: Boolean = false
    // Sum of localRecordsCount over the cached collections, kept current by prepareFor and
    // changeLocalRecordsCountNotification.
    var localRecordsCount: Int = 0
        private set
    var selectedBundleId: LocalId? = null

    companion object {
        private const val TAG = "ApplicationContext"
        private const val SELECTED_BUNDLE_ID = "selectedBundleId"
    }

    constructor(authStorage: SecureJSONPropertiesStorage, applicationMetadata: ApplicationMetadata, credential: ApplicationCredential, synchronizerManagerDelegate: SynchronizerManager.Delegate) {
        this.isDisposed = false

        this.applicationMetadata = applicationMetadata
        this.authStorage = authStorage
        // Assigned after applicationMetadata because the setter forwards the value to it; later
        // steps read user, which needs this credential.
        this.credential = credential

        // Proxy settings are read from the secure storage under "applicationProxy"; a null object
        // is passed on when the key is absent.
        val proxyJSONObject: JSONObject? = this.authStorage["applicationProxy"]
        this.proxyAuthentication = ProxyAuthentication.build(proxyJSONObject)

        this.users = DefaultUsers(applicationMetadata.dataDirectory)

        this.propertiesStorage = FileJSONPropertiesStorage(this.propertiesPath())

        // Creating each collection also runs prepareFor, so the record total and observers are set
        // before the manager receives the list.
        val collections = this.collectionDefs.map(this::collectionByCollectionDef)
        this.synchronizerManager = SynchronizerManager(this.applicationMetadata.connectionConfig, this.users, credential.credential, this.proxyAuthentication, collections, synchronizerManagerDelegate)
    }

    fun start() {
        this.synchronizerManager.start()
    }

    fun dispose() {
        this.isDisposed = true
        this.stopObservingCollections()
        this.synchronizerManager.dispose()
        this.disposeCollections()
    }

    val applicationDef: ApplicationDef
        get() = this.applicationMetadata.applicationDef

    // Throws if called after logout, since credential is then null; bundleDefs, collectionDefs and
    // collectionByCollectionDef all depend on it.
    val user: AuthenticatedUser
        get() = this.credential!!.user

    val bundleDefs: List<BundleDef>
        get() {
            val applicationDef = this.applicationDef
            val bundleDefs = applicationDef.bundleDefs
            val bundleIds = this.user.bundleIds
            // A null bundleIds means no restriction; an empty list hides every bundle. With
            // bundles A, B, C and bundleIds [B], only B is returned.
            return if (bundleIds != null) {
                bundleDefs.filter { bundleIds.contains(it.id) }
            } else {
                bundleDefs
            }
        }

    val collectionDefs: List<CollectionDef>
        get() {
            val bundleDefs = this.bundleDefs

            val sceneCollectionDefs = mutableListOf<CollectionDef>()
            bundleDefs.forEach {
                val bundleSceneDefs = it.sceneDefs.map(SceneDef::collectionDef)
                sceneCollectionDefs.addAll(bundleSceneDefs)
            }

            val serviceCollectionDefs = this.applicationDef.serviceDefs.map(ServiceDef::collectionDef)
            // distinctBy keeps the first occurrence, so a scene's definition wins over a service
            // definition that has the same id.
            return (sceneCollectionDefs + serviceCollectionDefs).distinctBy(CollectionDef::id)
        }

    fun collectionByCollectionDef(collectionDef: CollectionDef): Collection {
        var collection = this.collections[collectionDef.id]
        if (collection == null) {
            val synkronCollectionDef = collectionDef.synkronCollectionDef()
            val user = this.user
            val applicationVersion = this.applicationMetadata.version
            val collectionDataDirectory = this.applicationMetadata.dataDirectoryForCollection(collectionDef.id, user.id).absolutePath
            val collectionCacheDirectory = this.applicationMetadata.cacheDirectoryForCollection(collectionDef.id).absolutePath
            collection = DefaultCollection(synkronCollectionDef, user, applicationVersion, collectionDataDirectory, collectionCacheDirectory)
            // prepareFor runs once, on first creation; a cached collection returned later is not
            // counted twice.
            this.prepareFor(collection)
            this.collections[collectionDef.id] = collection
        }
        return collection
    }

    fun collectionDefById(collectionId: LocalId): CollectionDef? {
        val applicationDef = this.applicationDef
        return applicationDef.collectionDefById(collectionId)
    }

    fun <T : Any?> propertyForKey(key: String): T? {
        return this.propertiesStorage[key]
    }

    // Int and Long are stored through separate calls; any other type, such as Double, throws
    // NotImplementedError.
    fun setProperty(property: Any?, key: String) {
        when (property) {
            null -> this.propertiesStorage.remove(key)
            is Int -> this.propertiesStorage.putInt(key, property)
            is Long -> this.propertiesStorage.putLong(key, property)
            is Boolean -> this.propertiesStorage.putBool(key, property)
            is String -> this.propertiesStorage.putString(key, property)
            is JSONObject -> this.propertiesStorage.putJSONObject(key, property)
            is JSONArray -> this.propertiesStorage.putJSONArray(key, property)
            else -> throw NotImplementedError()
        }
    }

    private fun propertiesPath(): File {
        val file = this.applicationMetadata.dataDirectoryForUser(this.user.id)
        // Creates the user's data directory if needed, so the file-backed properties storage has a
        // place to write.
        file.mkdirs()
        return file
    }

    fun clearCredentialForApplicationId(applicationId: GlobalId) {
        this.authStorage.remove(applicationId.stringRepresentation)
    }

    fun logout() {
        // The users store is saved before the credential is cleared.
        this.users.save()

        this.credential = null

        // Observers are removed before the manager and collections are disposed, so count
        // notifications no longer reach this context. The total is then reset directly, with no
        // notification.
        this.stopObservingCollections()

        this.synchronizerManager.dispose()
        this.disposeCollections()

        this.localRecordsCount = 0
    }

    private fun disposeCollections() {
        val iterator = this.collections.iterator()
        while (iterator.hasNext()) {
            val collection = iterator.next().value
            collection.dispose()
        }
        // Clearing the map means a later collectionByCollectionDef call builds and counts a fresh
        // collection.
        this.collections.clear()
    }

    fun updateCredential(completion: () -> Unit): Async {
        Log.d(TAG, "checking for the new credential")

        // Captured before the request, so the notification carries the credential as it was when
        // the call began; requires a signed-in credential.
        val oldCredential = this.credential!!
        val async = this.synchronizerManager.webAPI().currentUser { response ->
            if (response is Either.Right) {
                val newAuthenticatedUser = response.right

                // A new credential and a CHANGE_CREDENTIAL notification occur only when the
                // server's user differs from the current one.
                if (!newAuthenticatedUser.isEqualToAuthenticatedUser(this.user)) {
                    Log.d(TAG, "received updated credential")
                    val newCredential = oldCredential.update(newAuthenticatedUser)
                    this.credential = newCredential

                    val paramsMap = mapOf(Notification.ParamKey.OLD_CREDENTIAL to oldCredential,
                                          Notification.ParamKey.NEW_CREDENTIAL to newCredential)
                    NotificationCenter.defaultCenter.postNotification(Notification.Name.CHANGE_CREDENTIAL,
                                                                      this,
                                                                      paramsMap)
                }
            }

            completion.invoke()
        }
        return Async(async)
    }

    fun calculateLocalRecordsCount() {
        val oldLocalRecordsCount = this.localRecordsCount
        // Recomputes from scratch. For collections with 3 and 5 local records the total becomes 8;
        // if it was already 8, nothing is posted.
        this.localRecordsCount = this.collections.values.map { it.recordsCounter.localRecordsCount }.sum()

        if (oldLocalRecordsCount == this.localRecordsCount) {
            return
        }

        NotificationCenter.defaultCenter.postNotification(Notification.Name.CHANGE_LOCAL_RECORDS_COUNT,
                                                          this,
                                                          null)
    }

    private fun prepareFor(collection: Collection) {
        // Seeds the total with the collection's count at creation; later changes arrive as deltas
        // through the observer registered below.
        this.localRecordsCount += collection.recordsCounter.localRecordsCount
        val observerChangeLocalRecordsCount = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT,
                                                                                           collection,
                                                                                           this::changeLocalRecordsCountNotification)
        // Kept so that stopObservingCollections can remove the observer on logout or dispose.
        this.collectionObservers += observerChangeLocalRecordsCount
    }

    private fun stopObservingCollections() {
        this.collectionObservers.forEach { NotificationCenter.defaultCenter.removeObserver(it) }
        this.collectionObservers.clear()
    }

    private fun changeLocalRecordsCountNotification(notification: Notification) {
        // If params or either key is missing, casting null to Int throws.
        val oldRecordsCount = notification.params?.get(Notification.ParamKey.COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY) as Int
        val newRecordsCount = notification.params?.get(Notification.ParamKey.COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY) as Int
        // Example: old 4 and new 7 give a delta of 3, which is added to the total and posted; a
        // zero delta posts nothing.
        val delta = newRecordsCount - oldRecordsCount
        if (delta != 0 && notification.name == Notification.Name.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT) {
            this.localRecordsCount += delta

            NotificationCenter.defaultCenter.postNotification(Notification.Name.CHANGE_LOCAL_RECORDS_COUNT,
                                                              this,
                                                              null)
        }
    }

}
