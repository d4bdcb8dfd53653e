/*
 * Keys for a cell field's property map, covering alignment, colors, font size and weight,
 * multiline and text.
 */
package com.pelvonia.hawking.model

enum class CollectionSceneCellFieldPropertyKey {
    align,
    backgroundColor,
    color,
    fontSize,
    fontWeight,
    multiline,
    text
}
