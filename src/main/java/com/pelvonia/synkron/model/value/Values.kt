package com.pelvonia.synkron.model.value

import android.os.Parcel
import android.os.Parcelable

import com.pelvonia.synkron.model.LocalId

import org.json.JSONObject

/**
 * A mapping (`Map`-like) collection to map `Value` instances to their respective `Column` IDs. `Value`s are factory
 * generated from a query result `JSONObject` leaf.
 */
@Suppress("RedundantVisibilityModifier")
public open class Values: Parcelable {

    /**
     * A live view of the map's keys, not a snapshot.
     */
    public val columnIds: Set<LocalId> get() = values.keys

    // Each value's JSON representation, keyed by the column ID's string representation.
    public val jsonObject: JSONObject
        get() = JSONObject(values.mapValues { (_, value) -> value.jsonObject }.mapKeys { (key, _) -> key.stringRepresentation })

    /**
     * Every constructor fills a fresh map (toMutableMap copies), so copies never share this map,
     * though they share the Value objects.
     */
    internal val values: MutableMap<LocalId, Value>

    /**
     * Creates a new instance of `Values` with **no** values.
     *
     * @return A new `Values` instance.
     **/
    public constructor(): this(mapOf())

    /**
     * Creates a new `Values` instance from a `JSONObject` leaf. The key-name to `Value` transition is done by
     * the value factory convenience method.
     *
     * @param jsonObject The `JSONObject` leaf from which to infer values.
     *
     * @return An immutable `Values` instance.
     **/
    public constructor(jsonObject: JSONObject) {
        val accumulator = mutableMapOf<LocalId, Value>()
        jsonObject.keys().forEach { key ->
            val value = jsonObject.getJSONObject(key)
            accumulator[LocalId(key)] =  Value.value(value)
        }
        values = accumulator
    }

    public constructor(values: Map<LocalId, Value>) {
        this.values = values.toMutableMap()
    }

    /**
     * Creates a new instance of `Values` and pre-fills the contents from parcel.
     *
     * @param parcel The [android.os.Parcel] from which to obtain values.
     **/
    public constructor(parcel: Parcel): this(JSONObject(parcel.readString()!!))

    /**
     * Null when the column has no value in this instance.
     */
    public fun valueForColumnId(columnId: LocalId): Value? = values[columnId]

    /**
     * Invert values to represent the reference record.
     *
     * @return A `Values` instance with updated values.
     **/
    public fun valuesInReferenceRecord(): Values = Values(values.mapValues { (_, value) -> value.valueInReferenceRecord })

    /**
     * @return A new `Values` instance, derived from the current instance.
     **/
    public fun copy(): Values = Values(values)

    /**
     * @return A `Values` instance, derived from the current instance.
     **/
    public fun toValues(): Values = Values(values)

    /**
     * @return A new mutable instance of `Values`, derived from the current `Values` instance.
     **/
    public fun toMutableValues(): MutableValues = MutableValues(values)

    override fun describeContents(): Int = 0

    /**
     * The parcel holds the jsonObject string, which the Parcel constructor parses back. A round
     * trip therefore depends on Value.value rebuilding each value from its own jsonObject.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(jsonObject.toString())

    public override fun equals(other: Any?): Boolean {

        return when {
            // Compares only the column-to-value maps, ignoring key order; any Values instance with
            // equal entries is equal.
            other is Values -> values == other.values
            else -> false
        }

    }

    public override fun hashCode(): Int = values.hashCode()

    public companion object {
        @JvmField public val CREATOR = object : Parcelable.Creator<Values> {
            override fun createFromParcel(parcel: Parcel): Values = Values(parcel)
            override fun newArray(size: Int): Array<Values?> = arrayOfNulls(size)
        }

    }

}
