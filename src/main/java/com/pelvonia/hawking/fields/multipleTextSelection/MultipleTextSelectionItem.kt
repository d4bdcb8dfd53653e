/*
 * Row data for a multiple text selection list: an optional value, a read-only flag and an overflow
 * marker.
 */
package com.pelvonia.hawking.fields.multipleTextSelection

import com.pelvonia.hawking.model.property.TextSelectionValue

data class MultipleTextSelectionItem(
    val value: TextSelectionValue? = null,
    val readOnly: Boolean = false,
    val isMore: Boolean = false
)
