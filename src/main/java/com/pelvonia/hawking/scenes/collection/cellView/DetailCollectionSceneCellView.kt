/*
 * Shows a collection cell as a title, a description and a small thumbnail, each filled from a
 * fixed system binding through the base class update. The layout is inflated once in the
 * constructor and installed as innerView.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.pelvonia.hawking.databinding.DetailBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.ThumbnailSize

class DetailCollectionSceneCellView : CollectionSceneCellView {
    private val binding = DetailBoxCollectionSceneCellBinding
        .inflate(LayoutInflater.from(context), this, false)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(binding.root)
        innerView = binding.root
    }

    override fun recordStateImage(): ImageView {
        return binding.ivRecordState
    }

    override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {
        // The image view is visible only when the map holds a non-null entry for the system image
        // binding, though the image update runs either way.
        val hasImage = bindingDefs[BindingName.System(SystemBindingName.image)] != null
        update(binding.tvTitle, BindingName.System(SystemBindingName.title))
        update(binding.tvDescription, BindingName.System(SystemBindingName.description))
        update(binding.imageView, BindingName.System(SystemBindingName.image), ThumbnailSize.small)
        binding.imageView.setVisible(hasImage)
    }
}
