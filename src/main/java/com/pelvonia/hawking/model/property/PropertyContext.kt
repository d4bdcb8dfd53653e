/*
 * Bundles a record's collection, optional id and values so dynamic properties can read them. It
 * also builds the parameter and environment maps used for expression evaluation. exprParameters
 * walks the collection's column definitions and the record's values. When the record has an id, it
 * also queries each referring collection for records that point at it.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.Values
import java.util.Locale
import java.util.TimeZone

class PropertyContext(
    val context: CollectionContext,
    val recordId: GlobalId?,
    val values: Values
) {
    fun exprParameters(referringCollections: Map<LocalId, LocalId>): Map<String, Any?> {
        val params = mutableMapOf<String, Any?>()
        context.collectionDef.columnDefs.forEach {
            val value = values.valueForColumnId(it.id)
            // Every column gets an entry keyed by its id string, and a missing value uses the
            // column type's default native value.
            params[it.id.stringRepresentation] = value?.nativeValue ?: it.type.defaultNativeValue
        }

        // The record entry holds the raw values JSON, plus the id when the record has one.
        val recordObj = mutableMapOf<String, Any>("values" to values.jsonObject)
        recordId?.let { recordObj["id"] = it.jsonValue }
        params["record"] = recordObj

        // Without a record id there is nothing to query by, so referringRecords is left out
        // entirely.
        if (recordId != null) {
            // The result maps each collection id string to a map from the column id string to that
            // collection's referring records as JSON. associateBy keeps the last entry for a
            // repeated collection id, and a collection with no records becomes an empty map.
            params["referringRecords"] =
                referringCollections.map {
                    val collection = context.anotherCollectionById(it.key)
                    // A collection that cannot be found still gets an entry, with no records.
                    if (collection == null) {
                        ReferringCollection(it.key, it.value, emptyList())
                    } else {
                        // Load every record of the other collection that refers to this record
                        collection.view(
                            SortAttribute(SortKey.UpdatedAt, SortOrder.ascending),
                            Query(it.value, recordId)
                        ).use { view ->
                            ReferringCollection(it.key, it.value, (0 until view.count()).map { index -> view.recordAt(index) })
                        }
                    }
                }.associateBy { it.collectionId.stringRepresentation }
                    .mapValues { entry ->
                        entry.value.records.groupBy({ entry.value.columnId.stringRepresentation }, { record -> record.jsonObject })
                    }
        }
        return params
    }

    /**
     * This is recomputed on each read from the current default time zone id and locale language
     * tag, for example "en-US".
     */
    val exprEnvironment: Map<String, String>
        get() {
            return mapOf("timezone" to TimeZone.getDefault().id, "locale" to Locale.getDefault().toLanguageTag())
        }
}
