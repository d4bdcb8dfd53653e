/*
 * Data for one label row in the settings list.
 */
package com.pelvonia.hawking.activities.settings

/**
 * An indicatorIconId of -1 means no indicator icon.
 */
data class LabelSettingsItem(val labelText: String, var detailText: String = "", var detailControlEnabled: Boolean = true, var loading: Boolean = false, val indicatorIconId: Int = -1, override val onClick: (() -> Unit)? = null) : SettingsItem(SettingsAdapter.ItemType.LABEL)
