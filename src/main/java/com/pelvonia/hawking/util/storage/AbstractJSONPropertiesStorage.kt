/*
 * Keeps key/value properties in one in-memory JSONObject that is loaded lazily from readJSON on
 * first access. Every put, remove or clear then rewrites the whole serialized object through
 * writeJSON. Subclasses supply only the raw reading and writing of the JSON text.
 */
package com.pelvonia.hawking.util.storage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractJSONPropertiesStorage : PropertiesStorage {

    /**
     * If readJSON returns malformed text such as "{", parsing fails and the storage starts empty,
     * and the next write replaces the old contents.
     */
    private val jsonObject: JSONObject by lazy {
        try {
            JSONObject(
                readJSON()
            )
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    override fun putString(key: String, value: String?) {
        put(key, value)
    }

    override fun putInt(key: String, value: Int?) {
        put(key, value)
    }

    override fun putLong(key: String, value: Long?) {
        put(key, value)
    }

    override fun putFloat(key: String, value: Float?) {
        put(key, value)
    }

    override fun putBool(key: String, value: Boolean?) {
        put(key, value)
    }

    override fun putJSONObject(key: String, value: JSONObject) {
        put(key, value)
    }

    override fun putJSONArray(key: String, value: JSONArray) {
        put(key, value)
    }

    override fun <T> get(key: String, defaultValue: T?): T? {
        // The cast is unchecked, so a type mismatch shows up only where the caller uses the value.
        return if (jsonObject.has(key)) jsonObject.get(key) as T? else defaultValue
    }

    override fun remove(key: String) {
        jsonObject.remove(key)
        val json = jsonObject.toString()
        writeJSON(json)
    }

    override fun clear() {
        // Copy the keys first so removing them doesn't break the iteration
        val keys = jsonObject.keys().asSequence().toList()
        keys.forEach { key ->
            jsonObject.remove(key)
        }
        val json = jsonObject.toString()
        writeJSON(json)
    }

    private fun put(key: String, value: Any?) {
        // A null value deletes the key, so a later get returns the caller's default.
        if (value == null) {
            jsonObject.remove(key)
        } else {
            jsonObject.put(key, value)
        }
        val json = jsonObject.toString()
        writeJSON(json)
    }

    abstract fun readJSON(): String
    abstract fun writeJSON(json: String)

}
