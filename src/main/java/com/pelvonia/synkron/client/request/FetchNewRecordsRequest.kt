/*
 * Builds the "fetchNewRecords" request, which asks for records after an optional timestamp marker,
 * capped at limit.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.model.TimestampMarker
import org.json.JSONObject

internal class FetchNewRecordsRequest(private val timestampMarker: TimestampMarker?, private val limit: Int, private val tooManyRecordsThreshold: Long?): RecordRequest() {

    companion object {
        private const val FIELD_TIMESTAMP_MARKER = "timestampMarker"
        private const val FIELD_TOO_MANY_RECORDS_THRESHOLD = "tooManyRecordsThreshold"
        private const val FIELD_LIMIT = "limit"
    }

    override fun type(): String = "fetchNewRecords"

    override fun params(): JSONObject {
        val json = JSONObject()

        // With no marker the key is left out, which asks for new records without a starting point.
        timestampMarker?.let {
            json.put(FIELD_TIMESTAMP_MARKER, it.jsonObject)
        }

        // The threshold key is sent only when it is non-null; limit is always sent, even when it
        // is zero.
        tooManyRecordsThreshold?.let {
            json.put(FIELD_TOO_MANY_RECORDS_THRESHOLD, it)
        }

        json.put(FIELD_LIMIT, limit)

        return json
    }

}
