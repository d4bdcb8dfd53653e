/*
 * Stands for the connect exchange, which is used only to parse the reply: parseResponse builds a
 * ConnectResponse.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.client.response.ConnectResponse
import com.pelvonia.synkron.client.response.Response
import org.json.JSONObject

internal class ConnectRequest: Request {

    /**
     * type, params and jsonWithSeq each throw AssertionError, so this request must never be
     * serialized or sent through the seq envelope.
     */
    override fun type(): String {
        throw AssertionError("Must not be invoked.")
    }

    override fun params(): JSONObject? {
        throw AssertionError("Must not be invoked.")
    }

    override fun jsonWithSeq(seq: String): JSONObject {
        throw AssertionError("Must not be invoked.")
    }

    override fun parseResponse(json: JSONObject): Response {
        return ConnectResponse.build(json)
    }

}
