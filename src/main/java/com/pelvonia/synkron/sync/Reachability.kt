/*
 * Defines the reachability contract and keeps one process-wide default instance. initialize must
 * run before instance(), which throws otherwise. Calling initialize again replaces the stored
 * instance.
 */
package com.pelvonia.synkron.sync

import android.app.Application

interface Reachability {
    companion object {
        fun initialize(application: Application) {
            defaultInstance = DefaultReachability(application)
        }

        fun instance() = defaultInstance ?: throw RuntimeException("Reachability is not initialized")

        private var defaultInstance: Reachability? = null
    }

    fun addCallback(callback: (reachable: Boolean) -> Unit)
    fun removeCallback(callback: (reachable: Boolean) -> Unit)
    fun isReachable(): Boolean
    fun dispatchUpdate()
}
