/*
 * Fills the label from the binding name through the cell view, which also gets the label's parent
 * view. A null name leaves the label unchanged.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

class TextCustomCollectionSceneCellField(context: Context, cellFieldDef: CollectionSceneCellFieldDef, backgroundImageExists: Boolean) : AbstractTextCustomCollectionSceneCellField(context, cellFieldDef, backgroundImageExists) {
    override fun updateLabel(label: TextView, name: BindingName?, cellView: CustomCollectionSceneCellView) =
        name?.let {
            // The label has a parent only after it has been added to a layout, so update must run
            // after that.
            cellView.update(label, name, getView().parent as View)
        } ?: run {
        }
}
