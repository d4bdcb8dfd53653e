/*
 * Turns an incoming Firebase message into the title, body and sound shown locally. It prefers the
 * message's notification block and falls back to its data map when the block is absent.
 */
package com.pelvonia.hawking.notification

import com.google.firebase.messaging.RemoteMessage

data class PushNotification(
    val title: String?,
    val body: String,
    val sound: String? = null
) {
    companion object {
        fun fromRemoteMessage(remoteMessage: RemoteMessage): PushNotification {
            return remoteMessage.notification?.let { processNotificationPushNotification(it) } ?: processDataPushNotification(
                remoteMessage.data
            )
        }

        private fun processNotificationPushNotification(
            notification: RemoteMessage.Notification
        ): PushNotification {
            // A notification block without a body throws NullPointerException; title and sound may
            // be null.
            return PushNotification(
                notification.title,
                notification.body!!,
                notification.sound
            )
        }

        private fun processDataPushNotification(data: Map<String, String>): PushNotification {
            // The body is required, so getValue throws NoSuchElementException when the key is
            // missing; only a sound of exactly "default" later plays a sound.
            return PushNotification(
                data["title"],
                data.getValue("body"),
                data["sound"]
            )
        }
    }
}
