/*
 * Runs a request/response exchange over one WebSocket and holds at most one outstanding request.
 * connectWithCompletion creates the socket and registers a ConnectRequest with no seq before
 * opening it; sendRequest tags each later request with a rising seq. Messages, closes and errors
 * all pass through invokeCompletionWithMessage into processResponse. processResponse matches a
 * reply to the ongoing request, or hands an unmatched message to the delegate as server-pushed
 * records. The ongoing request is cleared before its completion runs, so one reply completes it
 * once.
 */
package com.pelvonia.synkron.client

import android.net.Uri
import android.util.Log

import com.pelvonia.synkron.client.request.ConnectRequest
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.ErrorResponse
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.client.response.ResponseCode
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.getStringOrNull
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication

import org.json.JSONObject

/**
 * The socket factory may return null. Connect and send then still record the ongoing request but
 * put nothing on the wire.
 */
class Client internal constructor(
    private val config: ClientConfig,
    private val authentication: ProxyAuthentication?,
    private val webSocketFactory: (Uri.Builder, ProxyAuthentication?) -> WebSocket?
): WebSocketDelegate {
    companion object {
        private const val TAG = "WebSocketClient"

        private const val CLOSE_CODE_NORMAL = 1000
        private const val FIELD_CODE = "code"
        private const val FIELD_SEQ = "seq"
    }

    var delegate: ClientDelegate? = null

    private var webSocket: WebSocket? = null

    /**
     * Counter behind nextSeq. disconnect does not reset it, so seq values keep rising across
     * reconnects.
     */
    private var seq = 0
    /**
     * A null seq here marks the connect request, which is completed by the next message that no
     * seq match claims.
     */
    private var ongoingRequest: OngoingRequest? = null

    constructor(config: ClientConfig, authentication: ProxyAuthentication?): this(
        config = config,
        authentication = authentication,
        webSocketFactory = { url, authentication ->
            val urlString = url.build().toString()
            DefaultWebSocket(urlString, authentication)
        }
    )

    fun connectWithCompletion(completion: (Either<Throwable, Response>) -> Unit) {
        Log.d(TAG, "connect")

        // The socket is stored and its delegate set before open, so its callbacks reach this
        // client.
        val webSocket = webSocketFactory(config.webSocketUrl, authentication)
            .also { this.webSocket = it }
            ?.also { it.setDelegate(this) }


        // The request is registered before open, so a reply or error that arrives right after
        // opening finds it waiting.
        val request = ConnectRequest()
        ongoingRequest(request, null, completion)

        webSocket?.open()
    }

    fun disconnect() {
        Log.d(TAG, "disconnect")

        // Close uses code 1000 (normal closure). After the close, this client is no longer the
        // socket's delegate. Any pending request is left as it is.
        webSocket?.also {
            it.close(CLOSE_CODE_NORMAL, null)
            it.setDelegate(null)
        }
        webSocket = null
    }

    internal fun sendRequest(request: Request, completion: (Either<Throwable, Response>) -> Unit) {
        Log.d(TAG, "request: ${request.type()}")

        // The seq is allocated and the request registered before send, so a fast reply can be
        // matched. A new request replaces any still-pending one, and this class never calls the
        // replaced completion.
        val seq = nextSeq()
        val json = request.jsonWithSeq(seq)
        val text = json.toString()

        ongoingRequest(request, seq, completion)
        webSocket?.send(text)
    }

    override fun onMessage(message: String) {
        invokeCompletionWithMessage(Either.Right(message))
    }

    override fun onClosed(code: Int) {
        Log.d(TAG, "onClosed: $code")

        // A close fails the pending request with Disconnected, or goes to the delegate when no
        // request is pending.
        invokeCompletionWithMessage(Either.Left(ClientError.Disconnected()))
    }

    override fun onError(throwable: Throwable) {
        Log.d(TAG, "onError: ${throwable.message}")

        invokeCompletionWithMessage(Either.Left(throwable))
    }

    /**
     * Example: the first call returns "1" and the next returns "2". These strings are compared
     * with the reply's seq field.
     */
    private fun nextSeq(): String {
        seq += 1
        return seq.toString()
    }

    private fun invokeCompletionWithMessage(message: Either<Throwable, String>) {
        val response = when(message) {
            is Either.Left -> {
                Either.Left(message.left)
            }
            is Either.Right -> {
                try {
                    val messageString = message.right
                    val json = JSONObject(messageString)
                    // A reply without a code field counts as InvalidResponse. Text that is not
                    // JSON fails with the parse exception itself.
                    if (!json.has(FIELD_CODE)) {
                        Either.Left(ClientError.InvalidResponse())
                    } else {
                        Either.Right(json)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    Either.Left(throwable)
                }
            }
        }

        processResponse(response)
    }

    private fun processResponse(response: Either<Throwable, JSONObject>) {
        when(response) {
            is Either.Left -> {
                val ongoingRequest = this.ongoingRequest
                // An error goes to the waiting request, clearing it first, or to the delegate when
                // nothing is waiting.
                when {
                    ongoingRequest != null -> {
                        this.ongoingRequest = null
                        ongoingRequest.completion(Either.Left(response.left))
                    }
                    else -> {
                        delegate?.didFailWithError(this, response.left)
                    }
                }
            }
            is Either.Right -> {
                val json = response.right
                val seq = json.getStringOrNull(FIELD_SEQ)
                var completion: ((Either<Throwable, Response>) -> Unit)? = null
                var handled = false

                // Traced: with ongoing seq "3", a reply with seq "3" completes the request, and a
                // reply with seq "2" is marked handled and dropped. While the connect request (seq
                // null) is pending, a reply that carries a seq falls through and completes the
                // connect.
                if (seq != null) {
                    val ongoingRequestSeq = ongoingRequest?.seq
                    if (ongoingRequest != null && ongoingRequestSeq != null) {
                        // A message carrying another request's seq is dropped
                        if (seq == ongoingRequestSeq) {
                            completion = ongoingRequest?.completion
                        }
                        handled = true
                    }
                }

                if (!handled) {
                    val ongoingRequest = this.ongoingRequest
                    // When no request is pending, or the pending one waits on a seq, an unmatched
                    // message is parsed as server-pushed records. If that parse fails, it is only
                    // logged.
                    if (ongoingRequest != null && ongoingRequest.seq == null) {
                        completion = ongoingRequest.completion
                    } else {
                        try {
                            val recordsResponse = RecordsResponse.build(json)
                            delegate?.didReceiveServerPushedRecordsResponse(
                                this,
                                recordsResponse
                            )
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                        }
                    }
                }

                if (completion != null) {
                    invokeCompletion(completion, json)
                }
            }
        }
    }

    private fun invokeCompletion(completion: (Either<Throwable, Response>) -> Unit, responseJSON: JSONObject) {
        val json = responseJSON

        // The code is compared with the string form of ResponseCode.OK, and any other value builds
        // an ErrorResponse. A parse failure in either branch becomes InvalidResponse.
        val code = json.getString(FIELD_CODE)
        val response = try {
            if (code == ResponseCode.OK.toString()) {
                // ongoingRequest is still set here because it is cleared only after parsing. The
                // request decides how the body is parsed.
                Either.Right(ongoingRequest!!.request.parseResponse(json))
            } else {
                val errorResponse = ErrorResponse.build(json)
                Either.Left(ClientError.Response(errorResponse))
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Either.Left(ClientError.InvalidResponse())
        }

        // Clearing before the callback means a request started inside the callback is not wiped
        // afterwards.
        ongoingRequest = null
        completion(response)
    }

    private fun ongoingRequest(
        request: Request,
        seq: String?,
        completion: (Either<Throwable, Response>) -> Unit
    ) {
        ongoingRequest = OngoingRequest(request, seq, completion)
    }
}
