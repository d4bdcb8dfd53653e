/*
 * Adds the WebSocket endpoint to a connection config. build parses the shared fields through
 * ConnectionConfig.build and copies them into a ClientConfig. The WebSocket URL picks ws or wss by
 * the TLS flag, has no api segment and ends with the application version.
 */
package com.pelvonia.synkron.client

import android.net.Uri

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.DeviceId

import org.json.JSONObject

class ClientConfig(
    host: String,
    port: Int,
    tls: Boolean,
    applicationId: GlobalId,
    applicationVersion: Int,
    deviceId: DeviceId): ConnectionConfig(host, port, tls, applicationId, applicationVersion, deviceId) {

    companion object {
        fun build(jsonObject: JSONObject): ClientConfig {
            val config = ConnectionConfig.build(jsonObject)
            return ClientConfig(
                config.host,
                config.port,
                config.tls,
                config.applicationId,
                config.applicationVersion,
                config.deviceId
            )
        }
    }

    /**
     * Computed once at construction. Later changes to the inherited var fields do not alter it,
     * and the same builder instance is returned on every read.
     */
    val webSocketUrl: Uri.Builder =
        Uri.Builder()
            .scheme(if (tls) "wss" else "ws")
            .encodedAuthority("$host:$port")
            .appendPath("v1")
            .appendPath(applicationId.stringRepresentation)
            .appendPath(applicationVersion.toString())
}
