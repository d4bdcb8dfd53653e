/*
 * Reference value tied to ReferenceUserValueType, inheriting every behaviour; its type feeds the
 * JSON "type" key and the typeEquals check in ReferenceValueImpl.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RemoteRevision
import org.json.JSONObject

class ReferenceUserValue : ReferenceValueImpl<ReferenceUserValueType> {
    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): super(collectionId,columnId,record)
    /**
     * Found by reflection in valueInReferenceRecord using these exact parameter classes, so its
     * signature must not change.
     */
    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        recordId: GlobalId,
        value: Value?,
        record: ReferenceRecord?,
        recordRevision: RemoteRevision?,
    ): super(collectionId,columnId,recordId,value,record,recordRevision)
    constructor(jsonObject: JSONObject): super(jsonObject)

    override val type: ValueType get() = ReferenceUserValueType
}
