/*
 * Extension helpers over org.json: shallow JSONObject-to-map conversions, getters that return null
 * when hasNotNull says a key is missing or holds JSON null, and typed mapping over JSONArray
 * elements. getJSONArrayOrNull casts, so a present non-array value throws ClassCastException.
 */
package com.pelvonia.synkron.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Shallow copy: nested JSONObject or JSONArray values and the JSONObject.NULL sentinel are stored
 * as they are, not converted.
 */
@JvmSynthetic
internal fun JSONObject.toMap(): Map<String, Any> {
    val map: MutableMap<String, Any> = mutableMapOf()
    val keysItr: Iterator<String> = this.keys()
    while (keysItr.hasNext()) {
        val key: String = keysItr.next()
        val value: Any = this[key]
        map[key] = value
    }
    return map
}

/**
 * Each value becomes its toString form, so nested objects turn into JSON text and a JSON null into
 * "null".
 */
@JvmSynthetic
internal fun JSONObject.toStringMap(): Map<String, String> {
    val map: MutableMap<String, String> = mutableMapOf()
    val keysItr: Iterator<String> = this.keys()
    while (keysItr.hasNext()) {
        val key: String = keysItr.next()
        val value: Any = this[key]
        map[key] = value.toString()
    }
    return map
}

/**
 * Returns non null optional Int value
 */
@JvmSynthetic
internal fun JSONObject.getIntOrNull(key: String): Int? = if (hasNotNull(key)) getInt(key) else null

/**
 * Returns non null optional String value
 */
@JvmSynthetic
internal fun JSONObject.getStringOrNull(key: String): String? = if (hasNotNull(key)) getString(key) else null

@JvmSynthetic
internal fun JSONObject.getBoolOrNull(key: String): Boolean? =
    if (hasNotNull(key)) getBoolean(key) else null


/**
 *  Returns non null optional Json object
 */
@JvmSynthetic
internal fun JSONObject.getJSONObjectOrNull(key: String): JSONObject? =
    if (hasNotNull(key)) getJSONObject(key) else null

/**
 * Returns non null optional Json Array
 */
@JvmSynthetic
internal fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? =
    if (hasNotNull(key)) get(key) as JSONArray else null

/**
 * Reified T makes each element cast checked, so an element not of type T, such as JSONObject.NULL
 * when T is JSONObject, throws ClassCastException.
 */
@JvmSynthetic
internal inline fun <reified T, R> JSONArray.map(transform: (T) -> R): List<R> {
    return mutableListOf<R>().also {
        (0 until length()).forEach { index ->
            val objT = get(index) as T
            val objR: R = transform(objT)
            it.add(objR)
        }
    }
}

/**
 * Appends to the given list, keeping its existing items, and returns that same list.
 */
@JvmSynthetic
internal inline fun <reified T, R> JSONArray.mapTo(
    to: MutableList<R>,
    transform: (T) -> R
): List<R> = to.also {
    (0 until length()).forEach { index ->
        val objT = get(index) as T
        val objR: R = transform(objT)
        it.add(objR)
    }
}

@JvmSynthetic
internal fun List<JSONObject>.toJsonArray(): JSONArray = JSONArray(this)

@JvmSynthetic
internal fun JSONObject.hasNotNull(key: String): Boolean {
    return has(key) && get(key) != JSONObject.NULL
}
