/*
 * A labelled switch row without row clicks; ToggleViewHolder writes isOn so the state survives
 * rebinding.
 */
package com.pelvonia.hawking.activities.settings

data class ToggleSettingItem(

    val labelText: String,

    var isOn: Boolean,

    val onToggle: (Boolean) -> Unit
) : SettingsItem(SettingsAdapter.ItemType.TOGGLE) {
    override val onClick: (() -> Unit)?
        get() = null
}
