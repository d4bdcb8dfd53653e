/*
 * Builds the "fetchNextRecords" request for paging: an optional query, an optional ValueMarker to
 * continue from, a page limit and a prefetch flag. The TimezoneProvider is injectable so the
 * timezone sent with a query can be fixed.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.client.ValueMarker
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.util.DefaultTimezoneProvider
import com.pelvonia.synkron.util.TimezoneProvider
import org.json.JSONObject

internal class FetchNextRecordsRequest constructor(
    private val query: Query?,
    private val valueMarker: ValueMarker?,
    private val limit: Int,
    private val prefetch: Boolean,
    private val timezoneProvider: TimezoneProvider = DefaultTimezoneProvider()
): RecordRequest() {

    override fun type(): String = "fetchNextRecords"

    override fun params(): JSONObject {
        val json = JSONObject()

        // The timezone is sent only together with a query; with no query neither key appears.
        query?.let {
            json.put(FIELD_QUERY, it.stringRepresentation)
            json.put(FIELD_TIMEZONE, timezoneProvider.current())
        }

        // A null marker leaves valueMarker out; otherwise its JSON holds recordId and any sort
        // values present.
        valueMarker?.let {
            json.put(FIELD_VALUE_MARKER, it.jsonObject)
        }

        json.put(FIELD_LIMIT, limit)
        json.put(FIELD_PREFETCH, prefetch)

        return json
    }

    companion object {
        private const val FIELD_QUERY = "query"
        private const val FIELD_VALUE_MARKER = "valueMarker"
        private const val FIELD_LIMIT = "limit"
        private const val FIELD_TIMEZONE = "timezone"
        private const val FIELD_PREFETCH = "prefetch"
    }

}
