/*
 * Fills a settings row that has a chevron from a ChevronSettingsItem, after the base class has
 * inflated the chevron layout and run its own bind. It sets the title, shows the detail text only
 * when there is some, and copies the item's clickability onto the row.
 */
package com.pelvonia.hawking.activities.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelvonia.hawking.R

/**
 * View holder for an settings item view that includes a chevron label (for menu items opens another screen)
 */
class ChevronViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    SettingsItemViewHolder<ChevronSettingsItem>(inflater, parent, R.layout.item_settings_chevron) {

    private val titleTextView = itemView.findViewById<TextView>(R.id.textViewTitle)!!
    private val detailTextView = itemView.findViewById<TextView>(R.id.textViewDetail)!!

    override val hasBackground = true

    override fun bind(item: ChevronSettingsItem) {

        super.bind(item)

        titleTextView.text = item.labelText

        if (item.detailText.isNotEmpty()) {
            detailTextView.text = item.detailText
            detailTextView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the detail view's space in the layout, and any old
            // text stays in it unseen.
            detailTextView.visibility = View.INVISIBLE
        }

        itemView.isClickable = item.isClickable
    }
}
