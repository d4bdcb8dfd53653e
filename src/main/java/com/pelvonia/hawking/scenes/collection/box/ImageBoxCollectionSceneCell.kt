package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView
import com.pelvonia.hawking.scenes.collection.cellView.ImageCollectionSceneCellView

/**
 * A cell for Box-type layouts in the "Collection" scene that uses the [ImageCollectionSceneCellView]
 */
class ImageBoxCollectionSceneCell(parent: ViewGroup) : BoxCollectionSceneCell(parent) {

    /**
     * Builds a new ImageCollectionSceneCellView from itemView's context, so it shares the cell's
     * context.
     */
    override fun createCellView(): CollectionSceneCellView =
        ImageCollectionSceneCellView(itemView.context)

    /**
     * The height depends only on width and maximum. For example, width 300 with maximum 250 gives
     * 250, and width 200 gives 200.
     */
    override fun calculatedCellHeight(cellDef: CollectionSceneCellDef, cellWidth: Int, maximumHeight: Int): Int =
        // Square cell, but never taller than the maximum height
        cellWidth.coerceAtMost(maximumHeight)
}
