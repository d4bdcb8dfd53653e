/*
 * Reads ISO 8601 date strings from JSONObject keys; getDate throws if parsing yields null,
 * getDateOrNull passes null through.
 */
package com.pelvonia.synkron.util

import java.util.Date

import org.json.JSONObject

/**
 *  Get Date with given key from JSONObject
 */
@JvmSynthetic
internal fun JSONObject.getDate(name: String): Date {
    return getDateFromISO8601String(getString(name))!!
}

@JvmSynthetic
internal fun JSONObject.getDateOrNull(name: String): Date? {
    return getStringOrNull(name)?.let {
        getDateFromISO8601String(it)
    }
}
