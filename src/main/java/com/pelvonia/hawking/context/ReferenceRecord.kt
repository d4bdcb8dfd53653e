/*
 * Pairs a record with a collection id and a column id as one immutable value.
 */
package com.pelvonia.hawking.context

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

data class ReferenceRecord(
    val collectionId: LocalId,
    val columnId: LocalId,
    val record: Record,
)
