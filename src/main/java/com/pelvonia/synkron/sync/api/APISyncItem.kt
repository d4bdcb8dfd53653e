/*
 * Base for queued sync work, counting its retries and allowing cancellation.
 */
package com.pelvonia.synkron.sync.api

abstract class APISyncItem {
    var retryCount = 0
        private set

    fun incrementRetryCount() {
        retryCount++
    }

    abstract fun cancel()
}
