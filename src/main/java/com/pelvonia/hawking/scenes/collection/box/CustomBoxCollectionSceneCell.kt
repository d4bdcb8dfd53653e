package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

/**
 * A cell for Box-type layouts in the "Collection" scene that uses the [CustomCollectionSceneCellView]
 */
class CustomBoxCollectionSceneCell(parent: ViewGroup) : BoxCollectionSceneCell(parent) {

    /**
     * Builds a new CustomCollectionSceneCellView from itemView's context, so it shares the cell's
     * context.
     */
    override fun createCellView(): CollectionSceneCellView =
        CustomCollectionSceneCellView(itemView.context)
}
