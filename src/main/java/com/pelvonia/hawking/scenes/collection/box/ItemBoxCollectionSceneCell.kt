package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView
import com.pelvonia.hawking.scenes.collection.cellView.ItemCollectionSceneCellView

/**
 * A cell for Box-type layouts in the "Collection" scene that uses the [ItemCollectionSceneCellView]
 */
class ItemBoxCollectionSceneCell(parent: ViewGroup) : BoxCollectionSceneCell(parent) {

    /**
     * Builds a new ItemCollectionSceneCellView from itemView's context, so it shares the cell's
     * context.
     */
    override fun createCellView(): CollectionSceneCellView =
        ItemCollectionSceneCellView(itemView.context)
}
