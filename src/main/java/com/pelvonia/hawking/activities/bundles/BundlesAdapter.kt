/*
 * Feeds the bundle list into a RecyclerView, creating a BundleViewHolder for each row and binding
 * each one with the shared coroutine scope used for image loads; row taps reach the Listener.
 */
package com.pelvonia.hawking.activities.bundles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemBundleBinding
import com.pelvonia.hawking.model.BundleDef
import kotlinx.coroutines.CoroutineScope

class BundlesAdapter(private val scope: CoroutineScope, private val listener: Listener): RecyclerView.Adapter<BundleViewHolder>() {

    /**
     * Assigning a new list redraws every row, since there is no per-item change tracking.
     */
    var bundleDefs: List<BundleDef> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    interface Listener {
        fun onBundleClick(bundleDef: BundleDef)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): BundleViewHolder {
        val binding = ItemBundleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BundleViewHolder(binding, listener)
    }

    override fun getItemCount(): Int = bundleDefs.size

    override fun onBindViewHolder(viewHolder: BundleViewHolder, position: Int) {
        // The index stays in range because getItemCount reports the size of this same list.
        viewHolder.bind(bundleDefs[position], scope)
    }
}
