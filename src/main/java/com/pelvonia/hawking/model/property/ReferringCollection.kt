/*
 * Holds records of one collection that point at a record through the given column.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

internal data class ReferringCollection(
    val collectionId: LocalId,
    val columnId: LocalId,
    val records: List<Record>
)
