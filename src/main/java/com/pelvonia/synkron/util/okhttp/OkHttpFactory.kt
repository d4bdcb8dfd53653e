/*
 * Builds OkHttp clients for plain API calls and for web sockets. Both can answer proxy challenges
 * with Basic credentials. Each build method starts a fresh builder and passes it through
 * applyProxyConfig before building. That step attaches ProxyAuthenticator only when credentials
 * are given, so a null config yields a client with no proxy authentication.
 */
package com.pelvonia.synkron.util.okhttp

import java.util.concurrent.TimeUnit

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

object OkHttpFactory {

    fun buildAPIClient(proxyAuthentication: ProxyAuthentication?): OkHttpClient {
        return OkHttpClient.Builder().applyProxyConfig(proxyAuthentication).build()
    }

    fun buildWebSocketClient(proxyAuthentication: ProxyAuthentication?): OkHttpClient {
        // The web socket client pings every 30 seconds; the API client has no ping interval.
        return OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS)
            .applyProxyConfig(proxyAuthentication)
            .build()
    }

    private fun OkHttpClient.Builder.applyProxyConfig(config: ProxyAuthentication?)
            : OkHttpClient.Builder {
        if (config == null) return this

        return proxyAuthenticator(ProxyAuthenticator(config))
    }

    private class ProxyAuthenticator(
            val config: ProxyAuthentication
    ) : Authenticator {
        /**
         * OkHttp calls this after a proxy challenge. Returning null gives up and hands the
         * challenge response back to the caller, so only Basic challenges are answered here.
         */
        override fun authenticate(route: Route?, response: Response): Request? {
            val authHeader = response.header("Proxy-Authenticate") ?: return null
            if (!authHeader.lowercase().startsWith("basic")) return null

            // If the request that got the challenge already carries Proxy-Authorization, sending
            // the same credentials again would just repeat the challenge.
            if (response.request.header("Proxy-Authorization") != null) {
                // The request already has login details, just fail.
                return null
            }

            val creds = Credentials.basic(config.username, config.password)
            return response.request.newBuilder()
                    .header("Proxy-Authorization", creds)
                    .build()
        }
    }
}
