package com.pelvonia.synkron.util

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.record.RemoteRecord

import org.json.JSONException
import org.json.JSONObject

/**
 *  Parses [RemoteRecord] from given json key
 *  @throws JSONException when no value [RemoteRecord] can be parsed
 */
@Throws(JSONException::class)
@JvmSynthetic
internal fun JSONObject.getRemoteRecord(name: String): RemoteRecord {
    // Rethrows ParseException as JSONException, keeping its message.
    return try {
        RemoteRecord(getJSONObject(name))
    } catch (e: ParseException) {
        throw JSONException(e.message)
    }
}

/**
 *  Parses [RemoteRecord] from given json key or returns null
 */
@JvmSynthetic
internal fun JSONObject.getRemoteRecordOrNull(name: String): RemoteRecord? {
    // A missing key, null or ParseException gives null; a non-object value still throws
    // JSONException.
    return try {
        getJSONObjectOrNull(name)?.let {
            RemoteRecord(it)
        }
    } catch (e: ParseException) {
        null
    }
}
