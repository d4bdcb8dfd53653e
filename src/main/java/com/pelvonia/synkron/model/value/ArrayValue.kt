/*
 * Holds an ordered list of Value items with an optional total count, and turns it into display
 * text, a native list, JSON, a storage string and an ordering. The constructor copies the incoming
 * list with toList. The JSON constructor rebuilds each element through value(...). Equality and
 * hashing look only at the items, never at actualCount.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

/**
 * A collection of [Value]s
 * @property value list of values
 * @property actualCount total number of items in the collection, if known
 */
class ArrayValue(
    value: List<Value>,
    val actualCount: Int? = null
) : Value() {

    companion object {

        //region Constants

        private const val FIELD_ACTUAL_COUNT = "actualCount"

        //endregion
    }

    //region Constructors and Properties

    val value: List<Value> = value.toList()

    override val type: ValueType
        get() = ArrayValueType
    override val stringValue: String
        get() = value.joinToString(", ", transform = { it.stringValue })
    override val nativeValue: Any?
        get() = value.map { it.nativeValue }

    /**
     * Reads actualCount only when opt returns an Int; a missing key or any other numeric type
     * leaves it null.
     */
    constructor(jsonObject: JSONObject) :
            this(
                jsonObject.getJSONArray("value").let { array ->
                    (0 until array.length()).map { index ->
                        value(array.getJSONObject(index))
                    }
                },
                jsonObject.opt(FIELD_ACTUAL_COUNT) as? Int
            )

    //endregion

    //region JSON

    override val jsonObject: JSONObject
        get() = JSONObject(
            mapOf(
                "type" to type.name,
                "value" to value.map { it.jsonObject }
            )
        ).apply {
            // The count key is written only when it is known, which matches the optional read in
            // the JSON constructor.
            actualCount?.let {
                put(FIELD_ACTUAL_COUNT, it)
            }
        }

    /**
     * Joins each item's serializedValue with "|||", so items serialized as "a" and "b" give
     * "a|||b". An empty list, or one whose first item is an object value, yields null; only the
     * first item's type is checked.
     */
    override val storageValue: Any?
        get() = if (value.isNotEmpty() && value.first().type != ObjectValueType) {
            value.joinToString("|||", transform = Value::serializedValue)
        } else {
            null
        }

    //endregion

    //region Comparable

    override fun compareTo(other: Value): Int =
        if (other is ArrayValue) {
            // Compares item by item and stops at the first difference. If the shared prefix is
            // equal, the shorter list sorts first, so [1, 2] comes before [1, 2, 3].
            val size = value.size
            var result = 0
            var i = 0
            while (i < kotlin.math.min(size, other.value.size)) {
                result = value[i].compareTo(other.value[i])
                if (result != 0) {
                    break
                }
                i++
            }
            if (result == 0) {
                result = value.size.compareTo(other.value.size)
            }
            result
        } else {
            super.compareTo(other)
        }

    //endregion

    //region Any

    override fun equals(other: Any?): Boolean =
        other is ArrayValue && value == other.value

    /**
     * Sums the item hashes, so equal lists always hash alike, and item order does not change the
     * sum.
     */
    override fun hashCode(): Int =
        value.fold(0) { acc, item ->
            acc + item.hashCode()
        }

    //endregion
}
