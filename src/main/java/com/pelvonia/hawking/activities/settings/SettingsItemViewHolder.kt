/*
 * Inflates a row layout without attaching it and keeps the last bound item, which clicks and the
 * background follow.
 */
package com.pelvonia.hawking.activities.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.util.touch.setSingleClickListener

abstract class SettingsItemViewHolder<Item : SettingsItem>(
    inflater: LayoutInflater,
    parent: ViewGroup,
    @LayoutRes layoutId: Int
) : RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {

    init {
        // Registered once per holder but reads item on each click, so a recycled holder runs the
        // newest item's onClick.
        itemView.setSingleClickListener {
            item.onClick?.invoke()
        }
    }

    lateinit var item: Item
        private set

    /**
     * Overrides call this first so item is set before they use it; only holders with hasBackground
     * true get the border drawable.
     */
    open fun bind(item: Item) {
        this.item = item
        if (hasBackground) {
            itemView.background = ContextCompat.getDrawable(itemView.context, item.backgroundId)!!
        }
    }

    protected open val hasBackground: Boolean get() = false
}
