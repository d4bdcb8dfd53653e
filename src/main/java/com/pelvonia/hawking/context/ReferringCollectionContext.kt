/*
 * Builds a temporary context over a collection that refers to a given record, as configured by a
 * referrer view field of a record scene. newInstance reads the target collection and column from
 * the field's properties and picks a sort order from the scene reached through the field's event.
 * It returns null when that configuration is incomplete. The resulting synchronizer is queried by
 * the referring column and the record's id, and is set to fetch all records.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.RecordSceneDef
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.collectionIdValueForKey
import com.pelvonia.hawking.model.property.columnIdValueForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.CollectionSynchronizer

/**
 * Private so that instances come only from newInstance, which validates the field first.
 */
class ReferringCollectionContext private constructor(
    parentCollectionContext: BundleCollectionContext,
    referringCollectionDef: CollectionDef,
    referringColumnId: LocalId,
    sortAttribute: SortAttribute,
    record: Record,
) :
    AbstractTemporaryCollectionContext(
        applicationContext = parentCollectionContext.applicationContext,
        collectionDef = referringCollectionDef,
        sortAttribute = sortAttribute,
        query = Query(
            referringColumnId,
            record.id,
        ),
        token = null,
    ) {
    val referringCollectionId = referringCollectionDef.id

    val referringColumnId: LocalId = referringColumnId

    override fun customizeSynchronizer(synchronizer: CollectionSynchronizer) {
        super.customizeSynchronizer(synchronizer)

        // Set here because setupSynchronizer calls this hook before storing and starting each
        // synchronizer.
        synchronizer.fetchAllRecords = true
    }

    init {
        setupSynchronizer(false)
    }

    companion object {
        fun newInstance(
            parentCollectionContext: BundleCollectionContext,
            sceneDef: RecordSceneDef,
            fieldDef: RecordSceneFieldDef,
            record: Record,
        ): ReferringCollectionContext? {
            // The field must be a referrer view field; this is checked only when JVM assertions
            // are enabled.
            assert(fieldDef.type == "com.pelvonia.field.ReferrerViewField")

            val collectionId = fieldDef.properties.collectionIdValueForKey(
                RecordSceneFieldPropertyKey.collectionId
            )
            if (collectionId == null) {
                return null
            }

            val referringColumnId = fieldDef.properties.columnIdValueForKey(
                RecordSceneFieldPropertyKey.columnId,
            )
            if (referringColumnId == null) {
                return null
            }

            // This lookup asserts that the id differs from the parent's own collection.
            val collectionDef = parentCollectionContext.anotherCollectionDefById(collectionId)
            if (collectionDef == null) {
                return null
            }

            val eventName = fieldDef.properties.stringPropertyForKey(
                RecordSceneFieldPropertyKey.event,
            )
            // The event is optional; a missing event, action, transition or destination scene all
            // lead to the default sort.
            val nextScene = eventName?.let {
                sceneDef.eventDefForName(EventName.build(it))?.actionDef
                    ?.transitionDef?.destinationSceneDef()
            }
            // Same default as BundleCollectionContext: UpdatedAt descending.
            val sortAttribute = nextScene?.defaultSortAttribute
                ?: SortAttribute(SortKey.UpdatedAt, SortOrder.descending)

            return ReferringCollectionContext(
                parentCollectionContext,
                collectionDef,
                referringColumnId,
                sortAttribute,
                record,
            )
        }
    }
}
