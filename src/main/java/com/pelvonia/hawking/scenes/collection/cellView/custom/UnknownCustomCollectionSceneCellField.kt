/*
 * An empty field: its view is a bare LinearLayout with zero margins, and update ignores its
 * arguments, so the view never changes after construction.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

class UnknownCustomCollectionSceneCellField(context: Context, cellFieldDef: CollectionSceneCellFieldDef, backgroundImageExists: Boolean) : CustomCollectionSceneCellField(context, cellFieldDef, backgroundImageExists) {
    /**
     * No layout params are set here, so its size is decided by whatever layout it is added to.
     */
    private val _view = LinearLayout(context)
    private val margin = Margin(0, 0, 0, 0)

    override fun getView(): View = _view

    override fun update(name: BindingName?, cellView: CustomCollectionSceneCellView) {
    }

    override fun getMargin(): Margin = margin
}
