/*
 * Holds the referred value beside the reference ids and defines JSON output, ordering and equality
 * for them. Each constructor fills value from its own source: the explicit argument, the
 * referenced record's column, or the "value" key of JSON. Values of unlike types are ordered by
 * the inherited compareTo and are never equal.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RemoteRevision
import org.json.JSONObject

abstract class ReferenceValueImpl<T: ValueType>: ReferenceValue {
    val value: Value?

    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        recordId: GlobalId,
        value: Value?,
        record: ReferenceRecord?,
        recordRevision: RemoteRevision?
    ): super(collectionId, columnId, recordId, value, record, recordRevision) {
        this.value = value
    }

    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): super(collectionId, columnId, record) {
        // The value comes from the column this reference is defined on, looked up in the
        // referenced record's values.
        this.value = record.values.valueForColumnId(columnId)
    }

    constructor(jsonObject: JSONObject): super(jsonObject) {
        // A missing or non-object "value" key leaves value null.
        val valueObject = jsonObject.optJSONObject("value")
        value = if (valueObject != null) Value.value(valueObject) else null
    }

    override val referredValue: Value? get() = value

    /**
     * With no referred value, the text is empty and the storage and native forms are null.
     */
    override val stringValue: String get() = value?.stringValue ?: ""
    override val storageValue: Any? get() = value?.storageValue
    override val nativeValue: Any? get() = value?.nativeValue

    override val jsonObject: JSONObject get() =
        super.jsonObject.also { jsonObject ->
            value?.let {
                jsonObject.put("value", it.jsonObject)
            }
        }

    /**
     * For the same type, values are compared first and ids break ties in collection, column,
     * record order; a reference with no value sorts before one with a value. For example, a
     * present value against an absent one returns 1, and two absent values go straight to the id
     * comparison.
     */
    override fun compareTo(other: Value): Int {
        return if (!typeEquals(other)) {
            super.compareTo(other)
        } else {
            val referenceValue = other as ReferenceValueImpl<*>
            fun compareIds(): Int {
                collectionId.compareTo(referenceValue.collectionId).takeIf { it != 0 }?.let {
                    return it
                }
                columnId.compareTo(referenceValue.columnId).takeIf { it != 0 }?.let {
                    return it
                }
                return recordId.compareTo(referenceValue.recordId)
            }
            when {
                value != null ->
                    when {
                        referenceValue.value != null ->
                            value.compareTo(referenceValue.value).takeIf { it != 0 }
                                ?: compareIds()
                        else -> 1
                    }
                referenceValue.value != null -> -1
                else -> compareIds()
            }
        }
    }

    private fun typeEquals(other: Value) = type == other.type

    override fun equals(other: Any?): Boolean {
        return when {
            other !is Value -> false
            !typeEquals(other) -> false
            else -> {
                other as ReferenceValueImpl<*>
                collectionId == other.collectionId &&
                columnId == other.columnId &&
                recordId == other.recordId &&
                value == other.value
            }
        }
    }

    /**
     * Uses only value, which equals also compares, so equal references always share a hash; a null
     * value hashes to 0.
     */
    override fun hashCode() = value?.hashCode() ?: 0
}
