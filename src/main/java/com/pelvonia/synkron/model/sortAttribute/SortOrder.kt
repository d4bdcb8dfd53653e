/*
 * Sort direction, stored by enum name, with reversed() swapping the two values.
 */
package com.pelvonia.synkron.model.sortAttribute

enum class SortOrder {
    ascending, descending
}

fun SortOrder.reversed(): SortOrder {
    return when (this) {
        SortOrder.ascending -> SortOrder.descending
        SortOrder.descending -> SortOrder.ascending
    }
}
