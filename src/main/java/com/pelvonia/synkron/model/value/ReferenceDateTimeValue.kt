/*
 * A reference value that reports ReferenceDateTimeValueType as its type. It has three internal
 * constructors, and each passes its arguments straight to ReferenceValueImpl. One takes a
 * collection, a column and a record. One takes an explicit record id, an optional value, a
 * reference record and a revision. One takes JSON.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RemoteRevision

import org.json.JSONObject

/**
 * Reference value to date-time record.
 */
class ReferenceDateTimeValue : ReferenceValueImpl<ReferenceDateTimeValueType> {

    internal constructor(collectionId: LocalId, columnId: LocalId, record: Record) :
        super(collectionId, columnId, record)

    internal constructor(
        collectionId: LocalId,
        columnId: LocalId,
        recordId: GlobalId,
        value: Value?,
        record: ReferenceRecord?,
        revision: RemoteRevision?
    ) :super(collectionId, columnId, recordId, value, record, revision)

    internal constructor(jsonObject: JSONObject) : super(jsonObject)

    override val type: ValueType
        get() = ReferenceDateTimeValueType
}
