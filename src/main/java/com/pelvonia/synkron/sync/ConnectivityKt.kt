/*
 * Default factory handing the error count and callback to DefaultConnectivity together with
 * Reachability.instance().
 */
package com.pelvonia.synkron.sync

public val defaultConnectivityFactory: (Int, () -> Unit) -> Connectivity = { errorCount: Int, callback: () -> Unit ->
    DefaultConnectivity(errorCount, callback, Reachability.instance())
}
