/*
 * Default factory that builds a Client with its standard WebSocket implementation.
 */
@file:JvmName("ClientKt")

package com.pelvonia.synkron.client

import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

val defaultClientFactory: (ClientConfig, ProxyAuthentication?) -> Client = { config, authentication ->
    Client(config, authentication)
}
