/*
 * A heading row holding only text; its null onClick makes it not clickable.
 */
package com.pelvonia.hawking.activities.settings

data class TitleSettingsItem(

    val titleText: String

) : SettingsItem(SettingsAdapter.ItemType.TITLE) {
    override val onClick: (() -> Unit)?
        get() = null
}
