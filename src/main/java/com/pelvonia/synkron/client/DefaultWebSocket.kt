/*
 * Wraps an OkHttp WebSocket behind the WebSocket interface and sends its text, close and failure
 * events to one WebSocketDelegate. OkHttp calls the listener methods on its own threads, and each
 * event the delegate sees is posted through completionExecutor, which defaults to
 * MainThreadExecutor. open must run before send or close, because the lateinit socket is assigned
 * only there.
 */
package com.pelvonia.synkron.client

import com.pelvonia.synkron.util.Executor
import com.pelvonia.synkron.util.MainThreadExecutor
import com.pelvonia.synkron.util.UserAgent
import com.pelvonia.synkron.util.okhttp.OkHttpFactory
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString

internal class DefaultWebSocket(private val url: String, private val authentication: ProxyAuthentication?, private val completionExecutor: Executor = MainThreadExecutor()) : WebSocket, WebSocketListener() {

    private val client: OkHttpClient = OkHttpFactory.buildWebSocketClient(authentication)
    private lateinit var webSocket: okhttp3.WebSocket
    private var delegate: WebSocketDelegate? = null

    override fun open() {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", UserAgent.USER_AGENT)
            .build()

        webSocket = client.newWebSocket(request, this)
        // ExecutorService.shutdown lets tasks that are already submitted keep running but rejects
        // new ones; it runs here after newWebSocket has started the connection.
        client.dispatcher.executorService.shutdown()
    }

    override fun close(code: Int, reason: String?) {
        webSocket.close(code, reason)
    }

    override fun send(json: String) {
        webSocket.send(json)
    }

    override fun setDelegate(delegate: WebSocketDelegate?) {
        this.delegate = delegate
    }

    override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) { }

    override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
        // Delegate calls go through completionExecutor rather than running on the OkHttp callback
        // thread.
        completionExecutor.postImmediate {
            delegate?.onMessage(text)
        }
    }

    /**
     * Binary frames and the closing handshake are ignored; the delegate sees only text messages
     * and the final close or failure.
     */
    override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) { }

    override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) { }

    override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
        completionExecutor.postImmediate {
            delegate?.onClosed(code)
            // Clearing the delegate after a close or failure makes any event posted later find
            // null and do nothing.
            delegate = null
        }
    }

    override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
        completionExecutor.postImmediate {
            delegate?.onError(t)
            delegate = null
        }
    }
}
