/*
 * Shows a rounded image filling its slot in the cell. On update it asks the cell view to load a
 * small thumbnail for the binding name into the image view. A null name leaves the image
 * untouched, and the zero margin lets the image reach the slot edges.
 */
package com.pelvonia.hawking.scenes.collection.cellView.custom

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellFieldDef
import com.pelvonia.hawking.scenes.collection.cellView.CustomCollectionSceneCellView
import com.pelvonia.synkron.model.ThumbnailSize
import com.makeramen.roundedimageview.RoundedImageView

class ImageCustomCollectionSceneCellField(context: Context, cellFieldDef: CollectionSceneCellFieldDef, backgroundImageExists: Boolean) : CustomCollectionSceneCellField(context, cellFieldDef, backgroundImageExists) {
    private val imageView = RoundedImageView(context)
    /**
     * This one immutable instance is returned on every getMargin call.
     */
    private val margin = Margin(0, 0, 0, 0)

    init {
        imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Scales the image until it covers both dimensions and crops the overflow, so it keeps its
        // aspect ratio without leaving gaps.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun getView(): View = imageView

    override fun update(name: BindingName?, cellView: CustomCollectionSceneCellView) {
        name?.let {
            cellView.update(imageView, name, ThumbnailSize.small)
        }
    }

    override fun getMargin(): Margin = margin
}
