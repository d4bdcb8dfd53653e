/*
 * Feeds application rows to a RecyclerView. `update` swaps in the whole list and the edit flag,
 * then redraws. Every view holder receives the same delegate, through which it reports logo taps,
 * delete taps and long-press edit requests. Detach events are passed on so holders stop listening
 * for logo changes on rows that are off screen.
 */
package com.pelvonia.hawking.activities.applications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.databinding.ItemApplicationsBinding

class ApplicationsAdapter(private val delegate: Delegate) : RecyclerView.Adapter<ApplicationsViewHolder>() {

    private var items: List<ApplicationsItem> = emptyList()

    private var isEditing: Boolean = false

    /**
     * The edit flag changes the delete icon on every row, so the whole set is redrawn rather than
     * single items.
     */
    fun update(items: List<ApplicationsItem>, isEditing: Boolean) {
        this.items = items
        this.isEditing = isEditing
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplicationsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ApplicationsViewHolder(delegate, ItemApplicationsBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: ApplicationsViewHolder, position: Int) {
        holder.bind(items[position], isEditing)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Drops the holder's logo subscription so bitmaps stop arriving for a view no longer on
     * screen.
     */
    override fun onViewDetachedFromWindow(holder: ApplicationsViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetachedFromWindow()
    }

    /**
     * Delegate methods: logo tap calls `onSelected`, delete icon calls `onDelete` with the item's
     * active flag, and long press calls `onEdit`.
     */
    interface Delegate {

        fun onSelected(applicationMetadata: ApplicationMetadata)

        fun onDelete(applicationMetadata: ApplicationMetadata, isActive: Boolean)

        fun onEdit()

    }
}
