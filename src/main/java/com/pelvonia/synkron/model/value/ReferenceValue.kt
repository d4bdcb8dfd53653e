/*
 * Base for values that point at a record by collection, column and record ids, carrying an
 * optional remote revision and an optional embedded ReferenceRecord snapshot. It is built from a
 * live Record, from explicit parts, or from JSON, and jsonObject writes the same keys that the
 * JSON constructor reads back. Subclasses supply the referred value through referredValue.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.model.record.RemoteRevision
import com.pelvonia.synkron.util.getJSONObjectOrNull
import org.json.JSONObject

abstract class ReferenceValue : Value {

    val collectionId: LocalId
    val columnId: LocalId
    val recordId: GlobalId

    /**
     * Supplied by subclasses; valueInReferenceRecord passes it into the reflective copy.
     */
    abstract val referredValue: Value?

    val record: ReferenceRecord?

    private val _recordRevision: RemoteRevision?

    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ) {
        this.collectionId = collectionId
        this.columnId = columnId
        recordId = record.id
        // Only a RemoteRecord carries a revision; any other record leaves it null, so no
        // recordHash is written for it.
        _recordRevision = (record as? RemoteRecord)?.remoteRevision
        this.record = ReferenceRecord(record)
    }

    /**
     * value is not stored here, because ReferenceValueImpl keeps its own copy; a null record means
     * no snapshot is embedded.
     */
    constructor(
        collectionId: LocalId,
        columnId: LocalId,
        recordId: GlobalId,
        value: Value?,
        record: ReferenceRecord?,
        recordRevision: RemoteRevision?,
    ) {
        this.collectionId = collectionId
        this.columnId = columnId
        this.recordId = recordId
        this.record = record
        _recordRevision = recordRevision
    }

    constructor(jsonObject: JSONObject) {
        collectionId = LocalId(jsonObject.getString(FIELD_COLLECTION_ID))
        columnId = LocalId(jsonObject.getString(FIELD_COLUMN_ID))
        recordId = GlobalId(jsonObject.getString(FIELD_RECORD_ID))
        // optString gives an empty string for a missing key, so a missing or empty hash leaves the
        // revision null.
        _recordRevision = jsonObject.optString(FIELD_RECORD_HASH).let { recordHash ->
            recordHash.takeIf { it.isNotEmpty() }?.let {
                RemoteRevision(recordHash)
            }
        }

        // When getJSONObjectOrNull yields nothing, the snapshot stays null; a malformed object
        // fails in ReferenceRecord.build with ParseException.
        record = jsonObject.getJSONObjectOrNull(FIELD_RECORD)?.let {
            ReferenceRecord.build(it)
        }
    }

    // Same kind of value built through its six-argument constructor, without the embedded record
    override val valueInReferenceRecord: Value get() =
        this::class.java
            .getDeclaredConstructor(
                LocalId::class.java,
                LocalId::class.java,
                GlobalId::class.java,
                Value::class.java,
                ReferenceRecord::class.java,
                RemoteRevision::class.java
            )
            .newInstance(
                collectionId,
                columnId,
                recordId,
                referredValue,
                null,
                _recordRevision
            )

    override val jsonObject: JSONObject get() =
        JSONObject(mapOf(
            "type" to type.name,
            FIELD_COLLECTION_ID to collectionId.jsonValue,
            FIELD_COLUMN_ID to columnId.jsonValue,
            FIELD_RECORD_ID to recordId.jsonValue
        )).apply {
            // Optional keys are added only when present, matching the JSON constructor, which
            // treats their absence as null.
            _recordRevision?.let {
                put(FIELD_RECORD_HASH, it.recordHash)
            }
            record?.let {
                put(FIELD_RECORD,it.jsonObject())
            }
        }

    companion object {
        private const val FIELD_COLLECTION_ID = "collectionId"
        private const val FIELD_COLUMN_ID = "columnId"
        private const val FIELD_RECORD_ID = "recordId"
        private const val FIELD_RECORD_HASH = "recordHash"
        private const val FIELD_RECORD = "record"
    }
}
