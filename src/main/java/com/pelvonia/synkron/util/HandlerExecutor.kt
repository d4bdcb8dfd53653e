/*
 * Runs Executor actions on an Android Handler's thread; stop clears every pending callback and
 * message on that handler, including ones posted elsewhere.
 */
package com.pelvonia.synkron.util

import android.os.Handler

/**
 * An Executor that uses Handler to post actions
 */
open class HandlerExecutor(private val handler: Handler) : Executor {

    override fun postImmediate(action: Runnable) {
        handler.post(action)
    }

    override fun post(action: Runnable, inSeconds: Int) {
        handler.postDelayed(action, (inSeconds * 1000).toLong())
    }

    override fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
