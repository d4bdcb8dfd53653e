/*
 * Schedules the callback on an executor, at once when reachability later reports the server
 * reachable, or after a backoff delay when it is already reachable at start. stop unregisters the
 * reachability listener and stops the executor.
 */
package com.pelvonia.synkron.sync

import com.pelvonia.synkron.util.Executor
import com.pelvonia.synkron.util.MainThreadExecutor

/**
 * Invokes the callback once the server is reachable; if it already is, after a delay that grows with the error count.
 */
public class DefaultConnectivity(
    private val errorCount: Int,
    private val callback: () -> Unit,
    private val reachability: Reachability,
    private val executor: Executor
): Connectivity {

    constructor(errorCount: Int, callback: () -> Unit, reachability: Reachability): this(errorCount, callback, reachability, MainThreadExecutor())

    private val reachableCallback = { reachable: Boolean -> if (reachable) dispatchIsReachable() }

    private fun dispatchIsReachable() = executor.postImmediate { callback() }

    override fun start() {
        if (reachability.isReachable()) {
            // The delay grows linearly and is capped: errorCount 0 gives 1 * 5 = 5, 3 gives 20,
            // and 11 or more gives 12 * 5 = 60, in whatever unit Executor.post takes.
            val delay = errorCount.inc().coerceAtMost(12) * 5
            executor.post({ callback() }, delay)
        } else {
            reachability.addCallback(reachableCallback)
        }
    }

    override fun stop() {
        reachability.removeCallback(reachableCallback)
        executor.stop()
    }

}
