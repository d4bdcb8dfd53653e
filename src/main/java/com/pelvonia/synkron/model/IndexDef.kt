/*
 * Describes an index by its kind, the column it covers and an optional second column with a
 * reverse flag.
 */
package com.pelvonia.synkron.model

data class IndexDef(
    val type: IndexType,
    val columnDef: ColumnDef,
    val secondaryColumn: SecondaryColumn?
) {
    enum class IndexType {
        sortable, searchable, spatial, reference, unique
    }

    data class SecondaryColumn(
        val columnDef: ColumnDef,
        val reverse: Boolean
    )
}
