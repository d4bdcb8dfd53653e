/*
 * Lifecycle contract for connectivity watchers such as DefaultConnectivity: start begins waiting,
 * stop cancels.
 */
package com.pelvonia.synkron.sync

public interface Connectivity {
    public fun start(): Unit
    public fun stop(): Unit
}
