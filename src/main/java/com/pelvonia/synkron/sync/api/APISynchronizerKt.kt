/*
 * Default factory for synchronizers. It builds a DefaultAPISynchronizer, which supplies its own
 * WebAPI factory, main-thread executor and connectivity factory.
 */
@file:JvmName("APISynchronizerKt")

package com.pelvonia.synkron.sync.api

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

val defaultAPISynchronizerFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> APISynchronizer =
    { config, credential, authentication -> DefaultAPISynchronizer(config, credential, authentication) }
