/*
 * Snapshots the sync view settings at construction and applies them when invoked.
 */
package com.pelvonia.hawking.activities

/**
 * Captures its arguments so a later invoke applies them through
 * SettingsActivity.updateSyncViews.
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
        // Arguments are forwarded by name in updateSyncViews' order, which differs from the
        // constructor order, and image may be null.
        this.activity.updateSyncViews(
            this.clearInfo,
            this.infoColor,
            this.buttonTitle,
            this.animate,
            this.image
        )
    }
}
