/*
 * Base for every request whose reply is a list of records.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import org.json.JSONObject

internal abstract class RecordRequest: Request {

    /**
     * final keeps subclasses from parsing replies any other way than RecordsResponse.build.
     */
    final override fun parseResponse(json: JSONObject): Response {
        return RecordsResponse.build(json)
    }

}
