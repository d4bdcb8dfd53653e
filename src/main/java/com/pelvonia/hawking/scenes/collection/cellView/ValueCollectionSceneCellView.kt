/*
 * Shows a value cell with a title, a description and up to two values, each value drawn with its
 * own prefix and suffix labels. updateCell fills every field from the binding map, then lays out
 * the two value blocks by which of value and anotherValue are bound. When both are bound they
 * share the row with a divider between them. When only one is bound it spans the full width, and
 * the other block and the divider are removed from layout.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelvonia.hawking.databinding.ValueBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.util.setVisible

class ValueCollectionSceneCellView  @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttr: Int = 0 )
  : CollectionSceneCellView(context, attrSet, defStyleAttr) {

  private val binding = ValueBoxCollectionSceneCellBinding.inflate(LayoutInflater.from(context), this, false)

  init {
    addView(binding.root)
    innerView = binding.root
  }

  override fun recordStateImage(): ImageView = binding.ivRecordState

  override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {

    val hasTitleBinding = null != bindingDefs[BindingName.System(SystemBindingName.title)]
    val hasDescriptionBinding = null != bindingDefs[BindingName.System(SystemBindingName.description)]

    val hasValueBinding = null != bindingDefs[BindingName.System(SystemBindingName.value)]
    val hasAnotherBinding = null != bindingDefs[BindingName.System(SystemBindingName.anotherValue)]

    update(binding.tvTitle, BindingName.System(SystemBindingName.title))
    binding.tvTitle.setVisible(hasTitleBinding)
    update(binding.tvDescription, BindingName.System(SystemBindingName.description))
    binding.tvDescription.setVisible(hasDescriptionBinding)
    // value
    update(binding.tvValue, binding.tvValuePrefix, binding.tvValueSuffix, BindingName.System(SystemBindingName.value))
    // another value
    update(binding.tvAnotherValue, binding.tvAnotherValuePrefix, binding.tvAnotherValueSuffix, BindingName.System(SystemBindingName.anotherValue))

    // Both blocks start as INVISIBLE. When the other value is present, the when below turns a
    // missing one to GONE. So only when neither is bound do both blocks stay INVISIBLE, keeping
    // their space, the divider visibility and the widths from the previous call.
    binding.llValue.visibility = if (hasValueBinding) View.VISIBLE else View.INVISIBLE
    binding.llAnotherValue.visibility = if (hasAnotherBinding) View.VISIBLE else View.INVISIBLE

    when {
      hasValueBinding && hasAnotherBinding -> {
        binding.viewDivider.visibility = View.VISIBLE

        setHalfWidth(binding.llValue)
        setHalfWidth(binding.llAnotherValue)
      }
      // Example: value is bound and anotherValue is not. llAnotherValue goes INVISIBLE, then GONE,
      // the divider goes GONE, and llValue becomes MATCH_PARENT and VISIBLE.
      hasValueBinding -> {
        binding.viewDivider.visibility = View.GONE
        binding.llAnotherValue.visibility = View.GONE

        setFullWidth(binding.llValue)
      }
      hasAnotherBinding -> {
        binding.viewDivider.visibility = View.GONE
        binding.llValue.visibility = View.GONE

        setFullWidth(binding.llAnotherValue)
      }
    }
  }

  private fun setFullWidth(valueLayout: LinearLayout) {
    // The params are reassigned rather than only mutated, so the view requests a new layout with
    // the changed width.
    val params = valueLayout.layoutParams
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    valueLayout.layoutParams = params

    valueLayout.visibility = View.VISIBLE
  }

  private fun setHalfWidth(valueLayout: LinearLayout) {
    val params = valueLayout.layoutParams
    params.width = 0
    valueLayout.layoutParams = params

    valueLayout.visibility = View.VISIBLE
  }
}
