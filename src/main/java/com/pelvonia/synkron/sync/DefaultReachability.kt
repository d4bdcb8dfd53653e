/*
 * Reports whether the device has a validated internet connection and pushes changes to registered
 * listeners. On construction it registers itself as the default-network callback, so the system
 * calls onCapabilitiesChanged and onLost. Those calls fan out through dispatch under the same lock
 * that guards adding and removing listeners. isReachable checks the active network directly, and
 * dispatchUpdate pushes that result to listeners on demand.
 */
package com.pelvonia.synkron.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class DefaultReachability(private val context: Context) :
    ConnectivityManager.NetworkCallback(),
    Reachability {
    private val callbacks = mutableListOf<(reachable: Boolean) -> Unit>()

    init {
        connectivityManager()?.registerDefaultNetworkCallback(this)
    }

    override fun addCallback(callback: (reachable: Boolean) -> Unit) {
        synchronized(callbacks) {
            callbacks.add(callback)
        }
    }

    override fun removeCallback(callback: (reachable: Boolean) -> Unit) {
        synchronized(callbacks) {
            callbacks.remove(callback)
        }
    }

    override fun isReachable() = connectivityManager()?.let {
        val network = it.activeNetwork ?: return@let false
        val capabilities = it.getNetworkCapabilities(network) ?: return@let false
        capabilities.isConnectedToInternet()
    } ?: false

    override fun dispatchUpdate() {
        dispatch(isReachable())
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        // Only a usable connection is announced here, so a network that loses validation without
        // being lost sends no false update.
        if (networkCapabilities.isConnectedToInternet()) {
            dispatch(true)
        }
    }

    override fun onLost(network: Network) {
        dispatch(false)
    }

    /**
     * Listeners are invoked while the lock is held, so other threads adding or removing callbacks
     * wait until every listener has returned.
     */
    private fun dispatch(reachable: Boolean) {
        synchronized(callbacks) {
            callbacks.forEach {
                it.invoke(reachable)
            }
        }
    }

    private fun connectivityManager() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
}
