/*
 * Builds a User from a nested JSON object, turning its ParseException into JSONException so
 * callers handle a single exception type.
 */
package com.pelvonia.synkron.util

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.User

import org.json.JSONException
import org.json.JSONObject

@JvmSynthetic
internal fun JSONObject.getUser(name: String): User {
    return try {
        User(getJSONObject(name))
    } catch (e: ParseException) {
        throw JSONException(e.message)
    }
}

/**
 * Missing key, JSON null and parse failure all yield null.
 */
@JvmSynthetic
internal fun JSONObject.getUserOrNull(name: String): User? {
    return try {
        getJSONObjectOrNull(name)?.let { User(it) }
    } catch (e: ParseException) {
        null
    }
}
