/*
 * Shows an item cell with title, subtitle and value text: it inflates its layout into itself and,
 * on each updateCell, fills every field from the binding map through the inherited update helpers.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.pelvonia.hawking.databinding.ItemBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.util.setVisible

class ItemCollectionSceneCellView  @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttr: Int = 0 )
  : CollectionSceneCellView(context, attrSet, defStyleAttr) {

  private val binding = ItemBoxCollectionSceneCellBinding.inflate(LayoutInflater.from(context), this, false)

  init {
    addView(binding.root)
    innerView = binding.root
  }

  override fun recordStateImage(): ImageView = binding.ivRecordState

  override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {

    val hasSubTitleBinding = null != bindingDefs[BindingName.System(SystemBindingName.subTitle)]

    update(binding.tvTitle, BindingName.System(SystemBindingName.title))
    update(binding.tvSubTitle, BindingName.System(SystemBindingName.subTitle))
    // Only the subtitle's visibility follows the map; title and value visibility is never changed
    // here, whatever the map holds.
    binding.tvSubTitle.setVisible(hasSubTitleBinding)
    update(binding.tvValue, BindingName.System(SystemBindingName.value))
  }
}
