/*
 * Shows a label and a switch over the border background and sends the user's switch changes back
 * to the bound item.
 */
package com.pelvonia.hawking.activities.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.pelvonia.hawking.R

class ToggleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    SettingsItemViewHolder<ToggleSettingItem>(inflater, parent, R.layout.item_settings_toggle) {

    override val hasBackground: Boolean = true

    private val titleTextView: TextView = itemView.findViewById<TextView>(R.id.textViewTitle)!!
    private val toggleSwitch: Switch = itemView.findViewById<Switch>(R.id.toggleSwitch)!!

    init {
        // Only a differing state reaches onToggle: when bind sets isChecked to item.isOn, e.g.
        // true on an item already on, isOn equals isChecked and nothing fires.
        toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (item.isOn != isChecked) {
                item.isOn = isChecked
                item.onToggle(isChecked)
            }
        }
    }

    override fun bind(item: ToggleSettingItem) {
        super.bind(item)

        titleTextView.text = item.labelText
        // Runs after super.bind, so the listener compares against the new item, not the previous
        // one.
        toggleSwitch.isChecked = item.isOn
    }
}
