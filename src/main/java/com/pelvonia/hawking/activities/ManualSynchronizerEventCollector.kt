/*
 * Turns each manual synchronization event from the settings view model into a localized progress
 * or result line, and writes it back through the view model's setSyncInfoText. Progress events
 * only update the text. The finish and failure events also call the activity's cleanupManualSync,
 * so they end the manual sync. Event types not matched here change nothing.
 */
package com.pelvonia.hawking.activities

import com.pelvonia.hawking.R
import com.pelvonia.hawking.viewmodels.SettingsActivityViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ManualSynchronizerEventCollector(
    private val activity: SettingsActivity
) : FlowCollector<SettingsActivityViewModel.ManualSynchronizerEvent> {
    /**
     * The event is checked against each subtype in turn, and the first match wins.
     */
    override suspend fun emit(manualSynchronizerEvent: SettingsActivityViewModel.ManualSynchronizerEvent) {
        if (manualSynchronizerEvent is SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncRecords) {
            // The record count is the only format argument, so the text reflects the total records
            // synced so far.
            this.activity.viewModel.setSyncInfoText(
                this.activity.getString(
                    R.string.syncing_records, (manualSynchronizerEvent as SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncRecords)
                        .recordsCount
                )
            )
        } else if (manualSynchronizerEvent is SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncAttachments) {
            // The format arguments go in the order index then attachmentsCount; for example, index
            // 3 and count 10 are passed as 3, 10 to R.string.syncing_attachments.
            this.activity.viewModel.setSyncInfoText(
                this.activity.getString(
                    R.string.syncing_attachments,
                    (manualSynchronizerEvent as SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncAttachments)
                        .index, (manualSynchronizerEvent as SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncAttachments)
                        .attachmentsCount
                )
            )
        } else if (manualSynchronizerEvent is SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncThumbnails) {
            // This branch works the same way as the attachments branch, passing index then
            // thumbnailsCount to R.string.syncing_thumbnails.
            this.activity.viewModel.setSyncInfoText(
                this.activity.getString(
                    R.string.syncing_thumbnails,
                    (manualSynchronizerEvent as SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncThumbnails)
                        .index, (manualSynchronizerEvent as SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncThumbnails)
                        .thumbnailsCount
                )
            )
        } else if (manualSynchronizerEvent is SettingsActivityViewModel.ManualSynchronizerEvent.DidFinishSync) {
            this.activity.viewModel.setSyncInfoText(
                this.activity.getString(R.string.synced_successfully)
            )
            // The success text is set before cleanup, so it is already in place when
            // cleanupManualSync runs.
            this.activity.cleanupManualSync()
        } else if (manualSynchronizerEvent is SettingsActivityViewModel.ManualSynchronizerEvent.DidSyncFailWith) {
            val settingsActivityViewModel: SettingsActivityViewModel = this.activity.viewModel
            val localizedMessage: String? = manualSynchronizerEvent.throwable.localizedMessage
            // A throwable with no localized message sets the info text to an empty string rather
            // than leaving the previous progress text.
            settingsActivityViewModel.setSyncInfoText(localizedMessage ?: "")
            this.activity.cleanupManualSync()
        }
    }
}
