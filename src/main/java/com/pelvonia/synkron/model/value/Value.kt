/*
 * Base for every cell value. Each subclass supplies its ValueType, a display string and a JSON
 * form, and the companion rebuilds the right subclass from that JSON by its type field.
 * Serialized, native and storage forms all default to the display string. Ordering between
 * different kinds falls back to class names.
 */
package com.pelvonia.synkron.model.value

import org.json.JSONObject

abstract class Value : Comparable<Value> {
    abstract val type: ValueType

    abstract val stringValue: String

    /**
     * Defaults to the value itself. Subclasses may return a different value for use in a
     * referenced record.
     */
    open val valueInReferenceRecord: Value
        get() {
            return this
        }

    open val serializedValue: String
        get() {
            return this.stringValue
        }

    open val nativeValue: Any?
        get() {
            return this.stringValue
        }

    internal open val storageValue: Any?
        get() {
            return this.stringValue
        }

    abstract val jsonObject: JSONObject

    override fun compareTo(other: Value): Int {
        // Gives a stable order between different kinds; for example, a StringValue and a UserValue
        // compare by their class names. Subclasses call this when the other value is a different
        // kind.
        return this.javaClass.name.compareTo(other.javaClass.name)
    }

    companion object {
        const val FIELD_TYPE = "type"
        const val FIELD_VALUE = "value"
        fun value(jsonObject: JSONObject): Value {
            // A missing or unrecognised type yields an UnknownValue that keeps the JSON, rather
            // than throwing an exception.
            return when (jsonObject.optString(FIELD_TYPE)) {
                "String" -> StringValue(jsonObject)
                "Number" -> NumberValue(jsonObject)
                "Boolean" -> BooleanValue(jsonObject)
                "DateTime" -> DateTimeValue(jsonObject)
                "Date" -> DateValue(jsonObject)
                "Time" -> TimeValue(jsonObject)
                "Location" -> LocationValue(jsonObject)
                "Attachment" -> AttachmentValue(jsonObject)
                "User" -> UserValue(jsonObject)
                "Object" -> ObjectValue(jsonObject)
                "Array" -> ArrayValue(jsonObject)
                "ReferenceString" -> ReferenceStringValue(jsonObject)
                "ReferenceNumber" -> ReferenceNumberValue(jsonObject)
                "ReferenceDateTime" -> ReferenceDateTimeValue(jsonObject)
                "ReferenceDate" -> ReferenceDateValue(jsonObject)
                "ReferenceTime" -> ReferenceTimeValue(jsonObject)
                "ReferenceUser" -> ReferenceUserValue(jsonObject)
                else -> UnknownValue(jsonObject)
            }
        }
    }
}
