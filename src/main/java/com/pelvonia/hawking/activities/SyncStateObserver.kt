/*
 * Suspends while collecting the view model's sync states into one collector that updates this
 * activity.
 */
package com.pelvonia.hawking.activities

internal suspend fun SettingsActivity.observeSyncState() {
    this.viewModel.syncState.collect(SyncStateCollector(this))
}
