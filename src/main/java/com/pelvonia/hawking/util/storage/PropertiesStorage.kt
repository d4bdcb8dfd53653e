/*
 * Declares a key/value store with typed setters, a generic getter that falls back to a default,
 * and removal of one key or of all keys.
 */
package com.pelvonia.hawking.util.storage

import org.json.JSONArray
import org.json.JSONObject

interface PropertiesStorage {

    fun putString(key: String, value: String?)
    fun putInt(key: String, value: Int?)
    fun putLong(key: String, value: Long?)
    fun putFloat(key: String, value: Float?)
    fun putBool(key: String, value: Boolean?)
    fun putJSONObject(key: String, value: JSONObject)
    fun putJSONArray(key: String, value: JSONArray)

    operator fun <T> get(key: String, defaultValue: T? = null): T?

    fun remove(key: String)
    fun clear()
}
