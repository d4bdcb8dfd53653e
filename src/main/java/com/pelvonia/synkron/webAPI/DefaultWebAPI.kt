package com.pelvonia.synkron.webAPI

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

private val deviceIdHeader = "Hawking-Device-ID"

/**
 * Typed as a function value, so any lambda with this signature can stand in for it; a null
 * proxyAuthentication is passed on unchanged.
 */
val defaultWebAPIFactory: (
    config: ConnectionConfig,
    credential: Credential,
    proxyAuthentication: ProxyAuthentication? ) -> WebAPI = { config,
                                                              credential,
                                                              proxyAuthentication ->

    DefaultWebAPI(
        config,
        credential,
        proxyAuthentication
    )
}
