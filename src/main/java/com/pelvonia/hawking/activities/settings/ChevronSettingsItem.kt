package com.pelvonia.hawking.activities.settings

/**
 * A settings screen item to display a value with a chevron - used for navigation
 *
 * @param onClick the callback to invoke when the item is tapped
 */
data class ChevronSettingsItem(
    val labelText: String,
    var detailText: String = "",
    override val onClick: (() -> Unit)? = null
) : SettingsItem(SettingsAdapter.ItemType.CHEVRON)
