/*
 * Marks a position in a sorted record list by record id and sort value, serializes it as JSON, and
 * tests whether a record lies past it.
 */
package com.pelvonia.synkron.client

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.SortValue
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.util.ComparisonResult
import com.pelvonia.synkron.util.toResult
import org.json.JSONObject

class ValueMarker(val recordId: GlobalId, val sortValue: SortValue) {

    companion object {
        private const val FIELD_RECORD_ID = "recordId"
        private const val FIELD_VALUE = "value"
        private const val FIELD_SECONDARY_VALUE = "secondaryValue"
    }

    /**
     * Takes the marker's position from a remote record, using the sort value that the attribute
     * gives for it.
     */
    constructor(remoteRecord: RemoteRecord, sortAttribute: SortAttribute) : this(remoteRecord.id, sortAttribute.sortValue(remoteRecord))

    /**
     * A null value or secondaryValue leaves its key out, so the JSON may hold only recordId.
     */
    val jsonObject: JSONObject
        get() {
            val json = JSONObject()
            json.put(FIELD_RECORD_ID, recordId.jsonValue)
            sortValue.value?.let {
                json.put(FIELD_VALUE, it.jsonObject)
            }

            sortValue.secondaryValue?.let {
                json.put(FIELD_SECONDARY_VALUE, it.jsonObject)
            }

            return json
        }

    fun isRecordInRange(record: Record, sortAttribute: SortAttribute): Boolean {
        // Equal sort values fall back to comparing record ids, so records that share a sort value
        // still have a fixed order.
        val result = sortAttribute.sortValue(record).compareTo(sortValue).toResult().let { result ->
            if (result != ComparisonResult.SAME) {
                result
            } else {
                record.id.compareTo(recordId).toResult()
            }
        }

        // Ascending order needs ASCENDING and any other order needs DESCENDING; a record whose
        // sort value and id both match the marker gives SAME and is out of range.
        return result == if (sortAttribute.order == SortOrder.ascending) ComparisonResult.ASCENDING else ComparisonResult.DESCENDING
    }

}
