/*
 * Fills the label from a text template stored in the field definition instead of from the binding
 * name. The name is ignored, so every cell shows its template as rendered by the cell view.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.widget.TextView
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.model.CollectionSceneCellFieldPropertyKey
import com.pelvonia.hawking.model.property.exprTemplatePropertyForKey
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView

class StaticCustomCollectionSceneCellField(context: Context, cellFieldDef: CollectionSceneCellFieldDef, backgroundImageExists: Boolean) : AbstractTextCustomCollectionSceneCellField(context, cellFieldDef, backgroundImageExists) {
    /**
     * Read once, at construction. When it is null, updateLabel does nothing and the label is left
     * unchanged.
     */
    private val text = cellFieldDef.properties.exprTemplatePropertyForKey(CollectionSceneCellFieldPropertyKey.text)

    override fun updateLabel(label: TextView, name: BindingName?, cellView: CustomCollectionSceneCellView) =
        text?.let {
            cellView.update(label, it)
        } ?: run {
        }
}
