/*
 * Treats a network as online only when it both claims internet access and has been validated.
 */
@file:JvmName("DefaultReachabilityKt")

package com.pelvonia.synkron.sync

import android.net.NetworkCapabilities

internal fun NetworkCapabilities.isConnectedToInternet(): Boolean {
    return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
