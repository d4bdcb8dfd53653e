/*
 * Reads a RemoteRevision from a named JSON string field. The strict reader rethrows parse failures
 * as JSONException, while the OrNull reader returns null for a null lookup or an unparseable
 * value.
 */
package com.pelvonia.synkron.util

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.record.RemoteRevision
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.getRemoteRevision(name: String): RemoteRevision {
    return try {
        RemoteRevision(this.getString(name))
    } catch (error: ParseException) {
        throw JSONException(error.message)
    }
}

@Suppress("SwallowedException")
fun JSONObject.getRemoteRevisionOrNull(name: String): RemoteRevision? {
    return try {
        this.getStringOrNull(name)?.let { RemoteRevision(it) }
    } catch (error: ParseException) {
        null
    }
}
