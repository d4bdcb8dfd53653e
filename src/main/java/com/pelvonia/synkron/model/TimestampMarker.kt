/*
 * Holds a timestamp with an optional record id and converts it to and from JSON. jsonObject writes
 * recordId only when it is present, and build reads it only when the key exists, so a null id
 * survives a round trip. Equality and hashing use the nullable recordId, not safeRecordId, so a
 * marker without an id is not equal to one holding the placeholder id.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONObject
import java.util.Objects

internal val nullRecordId = GlobalId("r00000000000000000000000000")

class TimestampMarker(
    val timestamp: String,
    recordId: GlobalId?
) {

    // Falls back to a placeholder id when no record id is set
    val safeRecordId: GlobalId = recordId ?: nullRecordId

    val recordId: GlobalId? = recordId

    val jsonObject: JSONObject
        get() {
            return JSONObject().apply {
                put(FIELD_TIMESTAMP, timestamp)
                recordId?.let { put(FIELD_RECORD_ID, it.stringRepresentation) }
            }
        }

    override fun equals(other: Any?): Boolean {
        return other is TimestampMarker &&
                timestamp == other.timestamp &&
                recordId == other.recordId
    }

    override fun hashCode(): Int {
        return Objects.hash(timestamp, recordId?.hashCode() ?: 0)
    }

    companion object {
        fun build(jsonObject: JSONObject?): TimestampMarker? {
            if (jsonObject != null) {
                try {
                    val timestamp = jsonObject.getString(FIELD_TIMESTAMP)
                    val recordId = if (jsonObject.has(FIELD_RECORD_ID)) {
                        GlobalId(jsonObject.getString(FIELD_RECORD_ID))
                    } else {
                        null
                    }
                    return TimestampMarker(timestamp, recordId)
                } catch (exception: Exception) {
                    // Any exception while reading, such as a missing timestamp key, is rethrown as
                    // ParseException.
                    throw ParseException()
                }
            } else {
                // A null input yields null, not an error.
                return null
            }
        }

        private const val FIELD_TIMESTAMP = "timestamp"
        private const val FIELD_RECORD_ID = "recordId"
    }
}
