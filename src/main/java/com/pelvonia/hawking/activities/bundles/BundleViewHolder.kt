/*
 * Shows one bundle's name and image in a list row and passes taps on the row to the adapter's
 * listener. Each bind cancels any earlier image load before starting a new one in the given scope,
 * so a recycled row stops the previous bundle's pending load.
 */
package com.pelvonia.hawking.activities.bundles

import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemBundleBinding
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.util.touch.setSingleClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BundleViewHolder(private val itemBinding: ItemBundleBinding, listener: BundlesAdapter.Listener): RecyclerView.ViewHolder(itemBinding.root) {

    /**
     * Set by bind and read when the row is tapped, so a tap before the first bind does nothing.
     */
    private var bundleDef: BundleDef? = null
    private var loadImageJob: Job? = null

    init {
        itemBinding.root.setSingleClickListener {
            bundleDef?.let { listener.onBundleClick(it) }
        }
    }

    fun bind(bundleDef: BundleDef, scope: CoroutineScope) {

        loadImageJob?.cancel()

        this.bundleDef = bundleDef

        itemBinding.tvBundleName.text = bundleDef.name

        loadImageJob = scope.launch {
            val bitmap = bundleDef.image()
            // A null image falls back to the default bundle icon.
            if (bitmap != null) {
                itemBinding.rivBundleLogo.setImageBitmap(bitmap)
            } else {
                itemBinding.rivBundleLogo.setImageDrawable(itemView.context.getDrawable(R.drawable.default_bundle_icon))
            }
        }
    }
}
