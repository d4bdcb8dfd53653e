/*
 * Sets the contract for one field of a custom collection cell: each field owns a single view,
 * refreshes it from a binding name through the cell view, and reports its margins.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.view.View
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

abstract class CustomCollectionSceneCellField(protected val context: Context, protected val cellFieldDef: CollectionSceneCellFieldDef, protected val backgroundImageExists: Boolean) {
    abstract fun getView(): View
    abstract fun update(name: BindingName?, cellView: CustomCollectionSceneCellView)
    abstract fun getMargin(): Margin

    /**
     * Margin values are plain ints in left, top, right, bottom order.
     */
    data class Margin(val left: Int, val top: Int, val right: Int, val bottom: Int)
}
