/*
 * Pairs a cell field definition with a CustomCollectionSceneCellField; as a data class, its
 * equality compares both.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.scenes.collection.cellView.custom.CustomCollectionSceneCellField

data class CellField(
    val fieldDef: CollectionSceneCellFieldDef,
    val cellField: CustomCollectionSceneCellField
)
