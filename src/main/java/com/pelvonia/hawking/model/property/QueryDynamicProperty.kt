/*
 * Builds a query string from a configured query column and the current text of another column in
 * the record, and returns it as the property value.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.util.getLocalId
import org.json.JSONObject

class QueryDynamicProperty(properties: JSONObject) : DynamicProperty() {
    private val queryColumnId: LocalId = properties.getLocalId("queryColumnId")
    private val valueColumnId: LocalId = properties.getLocalId("valueColumnId")
    /**
     * A missing or empty operator means COLON, and any other text is passed to QueryOperator's
     * lookup.
     */
    private val operator: QueryOperator =
        properties.optString("operator").takeIf { it.isNotEmpty() }
            ?.let { QueryOperator[it] }
            ?: QueryOperator.COLON

    override fun value(context: PropertyContext): Any {
        // A missing cell or a null stringValue becomes an empty search value rather than null.
        val value = context.values.valueForColumnId(valueColumnId)?.stringValue ?: ""
        val query = Query(queryColumnId, value, operator)
        return query.stringRepresentation
    }
}
