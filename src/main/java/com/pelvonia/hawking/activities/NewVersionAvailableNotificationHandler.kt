/*
 * Forwards each received notification to the activity's newVersionAvailableNotification, so the
 * activity can be registered as a plain function-typed callback.
 */
package com.pelvonia.hawking.activities

import com.pelvonia.synkron.util.Notification

internal class NewVersionAvailableNotificationHandler(
    private val activity: SettingsActivity
) : (Notification) -> Unit {
    override operator fun invoke(notification: Notification) {
        this.activity.newVersionAvailableNotification(notification)
    }
}
