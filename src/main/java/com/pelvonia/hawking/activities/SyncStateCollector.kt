/*
 * Hands every sync state emitted by the view model to the activity's setSyncState, with no
 * filtering or transformation.
 */
package com.pelvonia.hawking.activities

import com.pelvonia.hawking.viewmodels.SettingsActivityViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class SyncStateCollector(
    private val activity: SettingsActivity
) : FlowCollector<SettingsActivityViewModel.SyncState> {
    override suspend fun emit(syncState: SettingsActivityViewModel.SyncState) {
        this.activity.setSyncState(syncState)
    }
}
