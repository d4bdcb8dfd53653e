/*
 * Wraps a map of named nested values. From JSON it is built recursively: each entry under "value"
 * is a typed value object handed to Value.value. Its JSON output writes the same shape back out,
 * and its display string lists entries by sorted key.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

/**
 * Object value.
 *
 * @property value Dictionary of fields with names as keys and values as values.
 */
class ObjectValue(val value: Map<String, Value>) : Value() {

    constructor(jsonObject: JSONObject) : this(
        value = mutableMapOf<String, Value>().apply {
            val valueJsonObject = jsonObject.getJSONObject("value")
            val keys = valueJsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every nested entry must be a JSON object; org.json's getJSONObject throws if it
                // is not.
                val nestedValueJsonObject = valueJsonObject.getJSONObject(key)
                put(key, Value.value(jsonObject = nestedValueJsonObject))
            }
        }
    )

    override val type: ValueType
        get() = ObjectValueType

    /**
     * String representation of object value.
     */
    override val stringValue: String
        get() = value.keys.toList().sorted().joinToString(separator = ", ") { key ->
            "$key: ${(value[key])?.stringValue}"
        }

    /**
     * Calculated native value for this instance.
     */
    override val nativeValue: Any
        get() = value.mapValues { it.value.nativeValue }

    override val jsonObject: JSONObject
        get() = JSONObject(
            mapOf(
                "type" to type.name,
                "value" to value.mapValues { it.value.jsonObject })
        )

    override fun compareTo(other: Value): Int {
        if (other is ObjectValue) {
            val keys = value.keys.sorted()
            val otherKeys = other.value.keys.sorted()
            val count = minOf(keys.size, otherKeys.size)
            // Only the smallest key of each map is used: those keys are compared, then their
            // values if the keys match, so {a:1, b:2} and {a:1, c:9} compare as 0.
            return if (count > 0) {
                var result = keys[0].compareTo(otherKeys[0])
                if (result == 0) {
                    // Both lookups succeed because keys[0] is taken from this map and equals the
                    // other map's first key.
                    result = (value[keys[0]]!!).compareTo(other.value[keys[0]]!!)
                }
                result
            } else {
                // If either map is empty, the map with fewer keys sorts first, and two empty maps
                // compare equal.
                keys.size.compareTo(otherKeys.size)
            }
        } else return super.compareTo(other)
    }

    override fun equals(other: Any?) = other is ObjectValue && value == other.value

    /**
     * Summing the per-entry hashes makes the result independent of entry order.
     */
    override fun hashCode() = value.toList().sumOf { it.first.hashCode() + it.second.hashCode() }
}
