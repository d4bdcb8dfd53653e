/*
 * Callbacks for incoming text, a close code, or an error.
 */
package com.pelvonia.synkron.client

internal interface WebSocketDelegate {

    fun onMessage(message: String)

    fun onClosed(code: Int)

    fun onError(throwable: Throwable)

}
