package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView
import com.pelvonia.hawking.scenes.collection.cellView.DetailCollectionSceneCellView

/**
 * A cell for Box-type layouts in the "Collection" scene that uses the [DetailCollectionSceneCellView]
 */
class DetailBoxCollectionSceneCell(parent: ViewGroup) : BoxCollectionSceneCell(parent) {

    /**
     * Builds a new DetailCollectionSceneCellView from itemView's context, so it shares the cell's
     * context.
     */
    override fun createCellView(): CollectionSceneCellView =
        DetailCollectionSceneCellView(itemView.context)
}
