package com.pelvonia.synkron.util

/**
 * Basic interface to support posting actions to be executed afterwards
 */
interface Executor {
    /**
     * Posts the task for execution without delay
     */

    fun postImmediate(action: Runnable)

    /**
     * Executes the task after a specified number of seconds
     */

    fun post(action: Runnable, inSeconds: Int)

    /**
     * Discards actions that were posted but have not run yet.
     */
    fun stop()
}
