package com.pelvonia.synkron.webAPI

import okhttp3.Call

/**
 * Handle of a running web API request; cancelling it cancels the call, so its completion never runs.
 */
class WebAPIAsync(private val call: Call) {
    fun cancel() = call.cancel()
}
