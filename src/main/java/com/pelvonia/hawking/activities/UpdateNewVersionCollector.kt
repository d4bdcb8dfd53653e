/*
 * Handles the result of a new-version check. It always refreshes the version status item first. It
 * then shows an alert unless a manual sync is in progress. A successful result picks the alert by
 * its CheckVersionResult, and a failure shows a web API error.
 */
package com.pelvonia.hawking.activities

import com.pelvonia.hawking.R
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

import kotlinx.coroutines.flow.FlowCollector

internal class UpdateNewVersionCollector(
    private val activity: SettingsActivity
) : FlowCollector<Either<Throwable, ApplicationManager.CheckVersionResult>> {
    override suspend fun emit(either: Either<Throwable, ApplicationManager.CheckVersionResult>) {
        // This refresh runs before the early return, so the status item stays current even while a
        // manual sync suppresses the dialogs.
        this.activity.updateVersionStatusItem()
        // While a manual sync runs, no alert is shown for either outcome.
        if (this.activity.viewModel.isManualSyncInProgress) {
            return
        }
        if (either is Either.Right) {
            when (either.right) {
                // Only AVAILABLE starts the update flow; other results either inform the user or
                // do nothing.
                ApplicationManager.CheckVersionResult.AVAILABLE -> this.activity.updateApplicationWithAlert()
                ApplicationManager.CheckVersionResult.UNAVAILABLE -> this.activity.alertManager
                    .presentAlertDialog(
                        this.activity.getString(R.string.app_name), this.activity.getString(R.string.message_no_new_version)
                    )
                ApplicationManager.CheckVersionResult.UNSUPPORTED_FEATURE -> this.activity.alertManager.presentAppVersionAlertWithType(
                    AlertManager.AppVersionAlertType.VERSION
                )
                else -> Unit
            }
        } else if (either is Either.Left) {
            // The map supplies a specific message for the APPLICATION_NOT_FOUND response code,
            // alongside the download failure title.
            this.activity.alertManager
                .presentWebApiError(
                    either.left,
                    this.activity.getString(R.string.error_title_failed_to_download_application),
                    mapOf(
                        WebAPIResponseCode.APPLICATION_NOT_FOUND to this.activity.getString(R.string.error_message_application_not_found)
                    )
                )
        }
    }
}
