/*
 * Holds one row's optional selected value, a read-only flag and whether the row is a "more"
 * marker.
 */
package com.pelvonia.hawking.fields.multipleNumberSelection

import com.pelvonia.hawking.model.property.NumberSelectionValue

data class MultipleNumberSelectionItem(
    val value: NumberSelectionValue? = null,
    val readOnly: Boolean = false,
    val isMore: Boolean = false
)
