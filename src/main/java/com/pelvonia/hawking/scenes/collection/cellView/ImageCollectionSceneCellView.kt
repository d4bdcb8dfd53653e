/*
 * Shows an image cell: it inflates its layout into itself, reports a fixed height from a dimension
 * resource, and on each updateCell fills the title, value and image from the binding map through
 * the inherited update helpers. Title and value text show only when the map has a definition for
 * them. The gradient layer over the image shows whenever either text does.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ImageBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.ThumbnailSize

class ImageCollectionSceneCellView @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttr: Int = 0 )
  : CollectionSceneCellView(context, attrSet, defStyleAttr) {

  /**
   * Inflated with this view as the parent but not attached, so the root gets layout params from
   * this view; init then adds it to this view.
   */
  private val binding = ImageBoxCollectionSceneCellBinding.inflate(LayoutInflater.from(context), this, false)

  init {
    addView(binding.root)
    innerView = binding.root
  }

  override fun getCellHeight(): Int = context.resources.getDimensionPixelSize(R.dimen.cell_full_max_height)
  override fun recordStateImage(): ImageView = binding.ivRecordState

  override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {

    val hasValueBinding = null != bindingDefs[BindingName.System(SystemBindingName.value)]
    val hasTitleBinding = null != bindingDefs[BindingName.System(SystemBindingName.title)]

    update(binding.tvTitle, BindingName.System(SystemBindingName.title))
    binding.tvTitle.setVisible(hasTitleBinding)
    update(binding.tvValue, BindingName.System(SystemBindingName.value))
    binding.tvValue.setVisible(hasValueBinding)

    update(binding.imageView, BindingName.System(SystemBindingName.image), ThumbnailSize.medium)
    binding.viewGradient.setVisible(hasValueBinding || hasTitleBinding)
  }
}
