package com.pelvonia.synkron

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.CollectionDef
import com.pelvonia.synkron.model.ColumnDef
import com.pelvonia.synkron.model.IndexDef
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QueryScript
import com.pelvonia.synkron.model.RecordPermissions
import com.pelvonia.synkron.model.collection.DefaultCollection
import com.pelvonia.synkron.model.parseColumnDefScheme
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.model.value.ValueType
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.sync.Reachability
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.webAPI.DefaultWebAPI
import java.io.File
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import platformstub.PlatformServer

/** A signed-in user of the stand-in server, with what the app keeps of the sign-in. */
class Session(val config: ConnectionConfig, val credential: Credential, val user: AuthenticatedUser)

/**
 * The host's part for the library's tests: the initialising calls the app makes outside tests, the
 * definitions of the stand-in server's application, and waiting for the main thread.
 */
object TestHost {

    val admin = AuthenticatedUser(LocalId("u0000001"), "admin", true, null, null, listOf(LocalId("g0000001")), null)
    val bob = AuthenticatedUser(LocalId("u0000002"), "bob", false, null, null, listOf(), listOf(LocalId("b0000001")))

    fun initialize() {
        val application = RuntimeEnvironment.getApplication()
        ApplicationLogger.initialize { }
        QueryScript.initialize(application)
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, onlineCapabilities())
        Reachability.initialize(application)
    }

    /** What a network with validated internet access reports; the host's device is online. */
    fun onlineCapabilities(): NetworkCapabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** A collection of the stand-in's application, defined as the app's application parser does. */
    fun collectionDef(id: String): CollectionDef {
        val collection = JSONObject(File("stubs/server/data/application.json").readText())
            .getJSONObject("application").getJSONArray("collections").objects().first { it.getString("id") == id }
        val columnDefs = collection.getJSONArray("columns").objects().map {
            ColumnDef(LocalId(it.getString("id")), it.getString("name"), ValueType.typeForName(it.getString("type")),
                it.optString("scheme").takeIf(String::isNotEmpty)?.parseColumnDefScheme())
        }
        val indexDefs = collection.getJSONArray("indexes").objects().map { index ->
            val secondary = columnDefs.firstOrNull { it.id.stringRepresentation == index.optString("secondaryColumnId") }
            IndexDef(IndexDef.IndexType.valueOf(index.getString("type")), columnDefs.first { it.id.stringRepresentation == index.getString("columnId") },
                secondary?.let { IndexDef.SecondaryColumn(it, index.optBoolean("secondaryColumnReverse")) })
        }
        val permissions = if (collection.has("recordPermissions")) RecordPermissions(collection.getInt("recordPermissions")) else RecordPermissions(
            listOfNotNull(RecordPermissions.OWNER_READ, RecordPermissions.OWNER_WRITE,
                RecordPermissions.OTHER_READ.takeIf { collection.getString("readAccessType") == "everyone" },
                RecordPermissions.OTHER_WRITE.takeIf { collection.getString("writeAccessType") == "everyone" }))
        return CollectionDef(LocalId(id), collection.getString("name"), permissions, columnDefs, indexDefs,
            collection.optInt("purgeRecordsGracePeriodDays", 30))
    }

    /** The collection as the app opens it: one database per user and collection under the app's files. */
    fun collection(id: String, user: AuthenticatedUser): DefaultCollection {
        val directory = File(RuntimeEnvironment.getApplication().filesDir, "${user.id.stringRepresentation}/$id")
        return DefaultCollection(collectionDef(id), user, 1, File(directory, "data").path, File(directory, "cache").path)
    }

    fun values(json: String) = Values(JSONObject(json))

    /** A record as the server sends it. */
    fun remoteRecord(id: String, hash: String, values: Values): RemoteRecord {
        val by = admin.jsonObject
        return RemoteRecord(JSONObject(mapOf("id" to id, "createdAt" to "2024-05-01T00:00:00.000Z", "updatedAt" to "2024-05-01T00:00:00.000Z",
            "createdBy" to by, "updatedBy" to by, "values" to values.jsonObject, "hash" to hash, "timestamp" to "2024-05-01T00:00:00.000Z")))
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; fails after a few seconds. */
    fun waitUntil(condition: () -> Boolean) = com.pelvonia.testing.waitUntil(10, condition)

    /** Starts a call with a completion and waits for its result on the main thread. */
    fun <T> result(call: ((Either<Exception, T>) -> Unit) -> Any): Either<Exception, T> {
        var result: Either<Exception, T>? = null
        call { result = it }
        waitUntil { result != null }
        return result!!
    }

    fun <T> value(call: ((Either<Exception, T>) -> Unit) -> Any): T = when (val result = result(call)) {
        is Either.Right -> result.right
        is Either.Left -> throw result.left
    }

    /** Signs in as the app does, with the stand-in's password (the user's name): the application from its URL, then a session with an app token. */
    fun signIn(server: PlatformServer, name: String): Session {
        val (webAPI, _) = value { DefaultWebAPI.webApi(URL(server.applicationUrl()), DeviceId.createForTesting(), null, it) }
        val (user, appToken) = value { webAPI.authenticate(name, name, it) }
        return Session(webAPI.config, Credential(user.id, Either.Right(appToken)), user)
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
