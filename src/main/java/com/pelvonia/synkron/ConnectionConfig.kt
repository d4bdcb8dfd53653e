/*
 * Holds the server host, port, TLS flag, application identity and device identity for a
 * connection, and turns them into REST base URLs. build reads these from a JSON object whose keys
 * are the FIELD_ constants. webAPIUrl extends webAPIUrlWithoutVersion with the application
 * version, so both URLs share the same scheme, authority and path prefix.
 */
package com.pelvonia.synkron

import android.net.Uri

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.DeviceId

import org.json.JSONObject

open class ConnectionConfig(
    var host: String,
    var port: Int,
    var tls: Boolean,
    var applicationId: GlobalId,
    var applicationVersion: Int,
    var deviceId: DeviceId) {

    companion object {
        const val FIELD_HOST = "host"
        const val FIELD_PORT = "port"
        const val FIELD_TLS = "tls"
        const val FIELD_APPLICATION_ID = "applicationId"
        const val FIELD_APPLICATION_VERSION = "applicationVersion"
        const val FIELD_DEVICE_ID = "deviceId"

        /**
         * If a key is missing, or its value cannot be read as the needed type, the org.json
         * getters throw, so build fails instead of returning a partial config.
         */
        fun build(jsonObject: JSONObject): ConnectionConfig {
            val host = jsonObject.getString(FIELD_HOST)
            val port = jsonObject.getInt(FIELD_PORT)
            val tls = jsonObject.getBoolean(FIELD_TLS)
            val applicationId = GlobalId(jsonObject.getString(FIELD_APPLICATION_ID))
            val applicationVersion = jsonObject.getInt(FIELD_APPLICATION_VERSION)
            val deviceId = DeviceId(jsonObject.getString(FIELD_DEVICE_ID))
            return ConnectionConfig(host, port, tls, applicationId, applicationVersion, deviceId)
        }
    }

    open fun webAPIUrl(): Uri.Builder {
        return webAPIUrlWithoutVersion().appendPath(applicationVersion.toString())
    }

    open fun webAPIUrlWithoutVersion() : Uri.Builder {
        return Uri.Builder()
            .scheme(if (tls) "https" else "http")
            .encodedAuthority("$host:$port")
            .appendPath("api")
            .appendPath("v1")
            .appendPath(applicationId.stringRepresentation)
    }

    /**
     * New GlobalId and DeviceId objects are built from their serialised forms, so the copy does
     * not share those objects with this instance.
     */
    fun copy(): ConnectionConfig {
        return ConnectionConfig(
            host,
            port,
            tls,
            GlobalId(applicationId.jsonValue),
            applicationVersion,
            DeviceId(deviceId.stringRepresentation))
    }
}
