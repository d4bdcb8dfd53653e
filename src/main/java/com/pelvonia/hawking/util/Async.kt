package com.pelvonia.hawking.util

import com.pelvonia.synkron.webAPI.WebAPIAsync

/**
 * Represents asynchronous execution state and handles cancelling.
 */
class Async(private val cancel: () -> Unit = {}) {
    // Cancelling forwards to the web API call.
    constructor(webAPIAsync: WebAPIAsync) : this({ webAPIAsync.cancel() })

    // With the default action this does nothing.
    fun cancel() = cancel.invoke()
}
