/*
 * Base for every settings row: it fixes the row's ItemType, counts a row as clickable only when
 * onClick is non-null, and turns the roundedBorderFlag bits into one of four background drawables.
 */
package com.pelvonia.hawking.activities.settings

import com.pelvonia.hawking.R

sealed class SettingsItem(val type: SettingsAdapter.ItemType) {

    abstract val onClick: (() -> Unit)?
    val isClickable: Boolean get() = onClick != null

    var id: String? = null
    var roundedBorderFlag: Int = FLAG_ROUNDED_BORDER_NONE

    /**
     * Both bits are tested first, so flag 3 gives the fully rounded drawable, 1 only the top, 2
     * only the bottom and 0 none.
     */
    val backgroundId: Int
        get() = when {
            (hasRoundedBorderFlags(FLAG_ROUNDED_BORDER_TOP, FLAG_ROUNDED_BORDER_BOTTOM)) ->
                R.drawable.background_settings_rounded
            (hasRoundedBorderFlags(FLAG_ROUNDED_BORDER_TOP)) ->
                R.drawable.background_settings_top_rounded
            (hasRoundedBorderFlags(FLAG_ROUNDED_BORDER_BOTTOM)) ->
                R.drawable.background_settings_bottom_rounded
            else ->
                R.drawable.background_settings_not_rounded
        }

    private fun hasRoundedBorderFlags(vararg flags: Int): Boolean {
        // True only when every given bit is set in roundedBorderFlag.
        return !flags.any { ((roundedBorderFlag and it) != it) }
    }

    companion object {
        const val FLAG_ROUNDED_BORDER_NONE = 0
        const val FLAG_ROUNDED_BORDER_TOP = 1 shl 0
        const val FLAG_ROUNDED_BORDER_BOTTOM = 1 shl 1
    }
}
