package com.pelvonia.hawking.activities

/**
 * Captures its arguments so a later invoke applies them through
 * SettingsActivity.setSyncStateUpdate.
 */
internal class SetSyncStateUpdate(
    private val clearInfo: Boolean,
    private val activity: SettingsActivity,
    private val infoColor: Int,
    private val buttonTitle: String,
    private val animate: Boolean,
    private val image: Int?
) : () -> Unit {
    override operator fun invoke() {
        SettingsActivity.setSyncStateUpdate(
            this.clearInfo,
            this.activity,
            this.infoColor,
            this.buttonTitle,
            this.animate,
            this.image
        )
    }
}
