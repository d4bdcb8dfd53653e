/*
 * Contract for a socket that opens, closes, sends JSON text and reports to a delegate.
 */
package com.pelvonia.synkron.client

internal interface WebSocket {

    fun open()

    fun close(code: Int, reason: String?)

    fun send(json: String)

    fun setDelegate(delegate: WebSocketDelegate?)
}
