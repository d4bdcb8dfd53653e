/*
 * Describes a collection's schema: columns, indexes, record permissions and purge grace period.
 * The column queries derive from indexDefs rather than columnDefs, returning the column of each
 * index of a given type, and mostSignificantSortableIndexDef picks one sortable index for a
 * column.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.IndexDef.IndexType

data class CollectionDef(
    val id: LocalId,
    val name: String,
    val recordPermissions: RecordPermissions,
    val columnDefs: List<ColumnDef>,
    val indexDefs: List<IndexDef>,
    val purgeRecordsGracePeriodDays: Int
) {
    fun sortableColumnDefs(): List<ColumnDef> {
        return columnDefsWithIndexOfType(IndexType.sortable)
    }

    fun searchableColumnDefs(): List<ColumnDef> {
        return columnDefsWithIndexOfType(IndexType.searchable)
    }

    fun spatialColumnDefs(): List<ColumnDef> {
        return columnDefsWithIndexOfType(IndexType.spatial)
    }

    fun referenceColumnDefs(): List<ColumnDef> {
        return columnDefsWithIndexOfType(IndexType.reference)
    }

    // Sortable indexes on the column, ordered so that those with a secondary column come first; the last one is returned.
    fun mostSignificantSortableIndexDef(columnId: LocalId): IndexDef? {
        return indexDefs
            .filter { it.type == IndexType.sortable }
            .filter { it.columnDef.id == columnId }
            .sortedWith {
                    indexDefOne, indexDefTwo ->

                if (indexDefOne.secondaryColumn != null || indexDefTwo.secondaryColumn != null) {
                    if (indexDefOne.secondaryColumn == null && indexDefTwo.secondaryColumn != null) {
                        return@sortedWith 1
                    }

                    if (indexDefOne.secondaryColumn != null && indexDefTwo.secondaryColumn == null) {
                        return@sortedWith -1
                    }

                    // Both have secondary columns, so their column id strings decide; for indexes
                    // with secondaries b, none and a, the order is a, b, none and the one without
                    // is returned.
                    return@sortedWith (indexDefOne.secondaryColumn!!.columnDef.id.stringRepresentation).compareTo(indexDefTwo.secondaryColumn!!.columnDef.id.stringRepresentation)
                }

                0
            }
            .lastOrNull()
    }

    /**
     * A column appears once per matching index, so two sortable indexes on it list it twice;
     * columns without such an index are left out, and order follows indexDefs.
     */
    private fun columnDefsWithIndexOfType(indexType: IndexType): List<ColumnDef> {
        return indexDefs
            .filter { it.type == indexType }
            .map { it.columnDef }
    }
}
