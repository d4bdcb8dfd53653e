/*
 * Defines a collection's columns, indexes, permissions and purge grace period. It converts itself
 * into the Synkron CollectionDef by converting each column and index definition in turn.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.RecordPermissions
import com.pelvonia.synkron.model.CollectionDef as SynkronCollectionDef

class CollectionDef(
    val id: LocalId,
    val name: String,
    val recordPermissions: RecordPermissions,
    val columnDefs: List<ColumnDef>,
    val indexDefs: List<IndexDef>,
    val purgeRecordsGracePeriodDays: Int
) {

    /* COLUMN DEF BY ID */

    fun columnDefById(columnId: LocalId): ColumnDef? =
        columnDefs.firstOrNull { it.id == columnId }

    /* SYNKRON COLLECTION DEF */

    fun synkronCollectionDef(): SynkronCollectionDef {
        // map keeps the order, so the converted lists line up with columnDefs and indexDefs.
        val columnDefs = this.columnDefs.map { it.synkronColumnDef() }
        val indexDefs = this.indexDefs.map { it.synkronIndexDef() }
        // Arguments are passed by position, so their order must follow the SynkronCollectionDef
        // constructor.
        return SynkronCollectionDef(
            id,
            name,
            recordPermissions,
            columnDefs,
            indexDefs,
            purgeRecordsGracePeriodDays,
        )
    }

}
