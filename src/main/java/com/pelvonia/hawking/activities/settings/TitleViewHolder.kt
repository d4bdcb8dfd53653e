/*
 * Binds a heading's text into a layout whose root view is itself the TextView.
 */
package com.pelvonia.hawking.activities.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvonia.hawking.R

class TitleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    SettingsItemViewHolder<TitleSettingsItem>(inflater, parent, R.layout.item_settings_title) {

    /**
     * The cast fails at construction if the layout's root is not a TextView.
     */
    private val itemTextView: TextView = itemView as TextView

    override fun bind(item: TitleSettingsItem) {
        super.bind(item)

        itemTextView.text = item.titleText
    }
}
