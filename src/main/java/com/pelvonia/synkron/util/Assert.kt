/*
 * Fails with IllegalStateException unless the caller runs on the main looper's thread.
 */
package com.pelvonia.synkron.util

import android.os.Looper

internal object Assert {

    fun mainThread() {
        check(Looper.getMainLooper().isCurrentThread) {
            "Method should be called from the main thread"
        }
    }
}
