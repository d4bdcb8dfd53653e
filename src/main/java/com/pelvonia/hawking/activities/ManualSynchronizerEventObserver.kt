/*
 * Suspends while collecting the view model's manual synchronization events, passing each event to
 * one collector bound to this activity.
 */
package com.pelvonia.hawking.activities

internal suspend fun SettingsActivity.observeManualSynchronizerEvents() {
    this.viewModel.manualSynchronizerEvent.collect(ManualSynchronizerEventCollector(this))
}
