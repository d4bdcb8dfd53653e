/*
 * Shows a basic box cell with an optional image, a title, a subtitle and a description, all
 * inflated from one layout. initCell rearranges the layout's constraints to match the system
 * bindings in the cell definition. updateCell shows or hides each optional view from the binding
 * map it receives and fills the views through the inherited update helpers. Both methods treat a
 * binding as present only when its map entry is non-null.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.BasicBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.ThumbnailSize

class BasicCollectionSceneCellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollectionSceneCellView(context, attrs, defStyleAttr) {

    /**
     * Inflated without attaching to this view, so the init block must add it as a child itself.
     */
    private val binding = BasicBoxCollectionSceneCellBinding.inflate(LayoutInflater.from(context), this, false)

    init {
        addView(binding.root)
        // Hands the inflated root to the base class as its innerView.
        innerView = binding.root
    }

    override fun recordStateImage(): ImageView = binding.ivRecordState

    /**
     * Calls super first, then edits two constraint sets: one for the outer layout and one for the
     * labels container. Neither set changes anything until applyTo runs at the end.
     */
    override fun initCell(cellDef: CollectionSceneCellDef, cellWidth: Int) {
        super.initCell(cellDef, cellWidth)

        val bindingDefs = cellDef.bindingDefs
        val isImageBound = bindingDefs.isBound(SystemBindingName.image)
        val isTitleBound = bindingDefs.isBound(SystemBindingName.title)
        val isSubTitleBound = bindingDefs.isBound(SystemBindingName.subTitle)
        val isDescriptionBound = bindingDefs.isBound(SystemBindingName.description)

        // Cloning copies the constraints the layout has now, so edits from an earlier definition
        // carry over unless they are overwritten below.
        val clBasicBoxCollectionSceneCellConstraints = ConstraintSet().apply { clone(binding.clBasicBoxCollectionSceneCell) }
        val clLabelsConstraints = ConstraintSet().apply { clone(binding.clLabels) }

        // When there's no image, give the labels a margin
        if (!isImageBound && (isTitleBound || isSubTitleBound || isDescriptionBound)) {
            // ConstraintLayout uses gone margins only while the view that clLabels is anchored to
            // is gone.
            val noImageConstraint = resources.getDimensionPixelSize(R.dimen.cell_basic_no_image_gone_margin)
            with(clBasicBoxCollectionSceneCellConstraints) {
                setGoneMargin(R.id.clLabels, ConstraintSet.START, noImageConstraint)
                setGoneMargin(R.id.clLabels, ConstraintSet.END, noImageConstraint)
            }
        } else {
            // Resets the margins to 0 explicitly, because the cloned set may still hold the
            // no-image margin from an earlier definition.
            with(clBasicBoxCollectionSceneCellConstraints) {
                setGoneMargin(R.id.clLabels, ConstraintSet.START, 0)
                setGoneMargin(R.id.clLabels, ConstraintSet.END, 0)
            }
        }

        // When there's only a title, center the labels vertically. Otherwise, anchor the labels to the top
        if (isTitleBound && !isSubTitleBound && !isDescriptionBound) {
            // For example, a title-only definition centres the labels with bias 0.5. A title plus
            // a description gives bias 0.0, with the title's bottom margin restored.
            clBasicBoxCollectionSceneCellConstraints.setVerticalBias(R.id.clLabels, 0.5f)
            clLabelsConstraints.setMargin(R.id.tvTitle, ConstraintSet.BOTTOM, 0)
        } else {
            clBasicBoxCollectionSceneCellConstraints.setVerticalBias(R.id.clLabels, 0.0f)
            clLabelsConstraints.setMargin(R.id.tvTitle, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.cell_basic_title_margin))
        }

        clBasicBoxCollectionSceneCellConstraints.applyTo(binding.clBasicBoxCollectionSceneCell)
        clLabelsConstraints.applyTo(binding.clLabels)
    }

    override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {
        val isImageBound = bindingDefs.isBound(SystemBindingName.image)
        val isSubTitleBound = bindingDefs.isBound(SystemBindingName.subTitle)
        val isDescriptionBound = bindingDefs.isBound(SystemBindingName.description)

        if (isImageBound) {
            binding.imageView.setVisible(true)
            update(binding.imageView, BindingName.System(SystemBindingName.image), ThumbnailSize.small)
        } else {
            binding.imageView.setVisible(false)
        }

        // The title is always filled, and its visibility is never toggled here, unlike the other
        // views.
        update(binding.tvTitle, BindingName.System(SystemBindingName.title))

        if (isSubTitleBound) {
            binding.tvSubTitle.setVisible(true)
            update(binding.tvSubTitle, BindingName.System(SystemBindingName.subTitle))
        } else {
            binding.tvSubTitle.setVisible(false)
        }

        if (isDescriptionBound) {
            binding.tvDescription.setVisible(true)
            update(binding.tvDescription, BindingName.System(SystemBindingName.description))
        } else {
            binding.tvDescription.setVisible(false)
        }
    }

    /**
     * Returns false both for a missing key and for a key that maps to null.
     */
    private fun Map<BindingName, BindingDef>.isBound(bindingName: SystemBindingName) =
        this[BindingName.System(bindingName)] != null
}
