/*
 * The column to sort by, plus an optional secondary column with its own reverse flag.
 */
package com.pelvonia.synkron.model.sortAttribute

import com.pelvonia.synkron.model.LocalId

data class SortColumn(
    val columnId: LocalId,
    val secondaryColumn: SecondaryColumn?
) {
    data class SecondaryColumn(
        val id: LocalId,
        val reverse: Boolean,
    )
}
