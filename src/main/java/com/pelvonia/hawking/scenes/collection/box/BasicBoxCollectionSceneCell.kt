/*
 * Default box cell, used when the cell definition names no class; it shows a
 * BasicCollectionSceneCellView.
 */
package com.pelvonia.hawking.scenes.collection.box

import android.view.ViewGroup

import com.pelvonia.hawking.scenes.collection.cellView.BasicCollectionSceneCellView
import com.pelvonia.hawking.scenes.collection.cellView.CollectionSceneCellView

class BasicBoxCollectionSceneCell(parent: ViewGroup) : BoxCollectionSceneCell(parent) {

    /**
     * This runs inside the base constructor and uses only itemView, which the ViewHolder
     * constructor has already set.
     */
    override fun createCellView(): CollectionSceneCellView = BasicCollectionSceneCellView(itemView.context)
}
