/*
 * Suspends while collecting new-version check results into one collector that reacts on this
 * activity.
 */
package com.pelvonia.hawking.activities

internal suspend fun SettingsActivity.observeNewVersion() {
    this.viewModel.checkNewVersionResponse.collect(UpdateNewVersionCollector(this))
}
