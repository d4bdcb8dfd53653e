package com.pelvonia.synkron.util

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.record.RecordError

import org.json.JSONException
import org.json.JSONObject

/**
 *  Parses [RecordError] from given json key
 *  @throws JSONException when no value [RecordError] can be parsed
 */
@JvmSynthetic
internal fun JSONObject.getRecordError(name: String): RecordError {
    return try {
        RecordError(getJSONObject(name))
    } catch (e: ParseException) {
        // A ParseException is rethrown as JSONException so callers handle only one exception type.
        throw JSONException(e.message)
    }
}

/**
 *  Parses [RecordError] from given json key or returns null
 */
@JvmSynthetic
internal fun JSONObject.getRecordErrorOrNull(name: String): RecordError? {
    // A missing key, explicit null or ParseException gives null; a value that is not an object
    // still throws JSONException.
    return try {
        getJSONObjectOrNull(name)?.let {
            RecordError(it)
        }
    } catch (e: ParseException) {
        null
    }
}
