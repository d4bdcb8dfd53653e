/*
 * Builds a query string that matches the record id stored in a reference column of the current
 * record.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.synkron.util.getLocalId
import org.json.JSONObject

class QueryReferenceDynamicProperty(properties: JSONObject) : DynamicProperty() {
    private val queryColumnId: LocalId = properties.getLocalId("queryColumnId")
    private val referenceColumnId: LocalId = properties.getLocalId("referenceColumnId")

    override fun value(context: PropertyContext): Any {
        val value = context.values.valueForColumnId(referenceColumnId)

        // Any non-reference value, including a missing cell, gives an equality query against an
        // empty string instead of throwing.
        return if (value is ReferenceValue) {
            Query(queryColumnId, value.recordId).stringRepresentation
        } else {
            Query(queryColumnId, "", QueryOperator.EQ).stringRepresentation
        }
    }
}
