/*
 * Turns a reply carrying a page of records into RemoteRecord objects, an optional timestamp marker
 * and two flags, plus the response code. Unlike the other response subclasses here, this class is
 * public.
 */
package com.pelvonia.synkron.client.response

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.TimestampMarker
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.util.getBoolOrNull
import com.pelvonia.synkron.util.getJSONObjectOrNull

import org.json.JSONObject

class RecordsResponse(
    val records: List<RemoteRecord>,
    val timestampMarker: TimestampMarker?,
    val moreRecords: Boolean,
    val tooManyRecords: Boolean,
    code: ResponseCode
) : Response(code) {

    companion object {
        private const val FIELD_RECORDS = "records"
        private const val FIELD_TIMESTAMP_MARKER = "timestampMarker"
        private const val FIELD_MORE_RECORDS = "moreRecords"
        private const val FIELD_TOO_MANY_RECORDS = "tooManyRecords"

        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject): RecordsResponse {
            // Any failure inside, including a non-object array element or a RemoteRecord
            // constructor error, is rethrown as ParseException with the whole reply, so one bad
            // record rejects the entire page.
            try {
                val body = jsonObject.getJSONObject(FIELD_BODY)

                val array = body.getJSONArray(FIELD_RECORDS)
                val records = mutableListOf<RemoteRecord>()
                for (i in 0 until array.length()) {
                    // The cast throws ClassCastException for elements that are not JSON objects,
                    // such as a string or a number.
                    val jsonRecord = array.get(i) as JSONObject
                    records.add(RemoteRecord(jsonRecord))
                }

                // The marker object may be absent, in which case TimestampMarker.build receives
                // null.
                val timestampMarker = TimestampMarker.build(body.getJSONObjectOrNull(FIELD_TIMESTAMP_MARKER))
                // Absent flags count as false, so a body holding only records yields moreRecords =
                // false and tooManyRecords = false.
                val moreRecords = body.getBoolOrNull(FIELD_MORE_RECORDS) ?: false
                val tooManyRecords = body.getBoolOrNull(FIELD_TOO_MANY_RECORDS) ?: false

                val responseCode = parseResponseCode(jsonObject)

                return RecordsResponse(records, timestampMarker, moreRecords, tooManyRecords, responseCode)
            } catch (exception: Exception) {
                throw ParseException(jsonObject)
            }
        }
    }
}
