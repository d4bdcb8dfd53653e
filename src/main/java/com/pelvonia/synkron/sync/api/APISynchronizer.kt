/*
 * Contract for running sync items against a WebAPI. Each item goes to the delegate with a
 * completion callback, and the delegate answers with a CompletionResult. Failures surface through
 * the three error callbacks. In the default implementation, enqueueSyncItem requires start to have
 * been called.
 */
package com.pelvonia.synkron.sync.api

import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIException

interface APISynchronizer {
    interface Delegate {
        fun apiSynchronizerProcessAPIItem(
            item: APISyncItem,
            webAPI: WebAPI,
            completion: (CompletionResult?) -> Unit
        )

        fun apiSynchronizerDidFailWithAuthenticationError(exception: WebAPIException)
        fun apiSynchronizerDidFailWithServerError(exception: WebAPIException)
        fun apiSynchronizerDidFailWithUnknownError(throwable: Throwable)
    }

    var delegate: Delegate?
    val running: Boolean

    fun start()
    fun stop()
    fun enqueueSyncItem(item: APISyncItem, immediate: Boolean = false)
}
