/*
 * Implements Request with all three members throwing IllegalStateException, so an instance can
 * fill a Request parameter but fails at once if type, params or parseResponse is called.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.Response

import org.json.JSONObject

internal class DummyRequest : Request {

  override fun type(): String {
    throw IllegalStateException("Must not be called.")
  }

  override fun params(): JSONObject {
    throw IllegalStateException("Must not be called.")
  }

  override fun parseResponse(json: JSONObject): Response {
    throw IllegalStateException("Must not be called.")
  }
}
