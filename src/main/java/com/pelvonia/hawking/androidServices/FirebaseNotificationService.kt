/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message becomes a displayed
 * notification whose tap intent either opens the app's launcher activity or is parsed from the
 * payload URL. Each refreshed token is stored on the container's notification manager.
 */
package com.pelvonia.hawking.androidServices

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvonia.hawking.ApplicationContainer
import com.pelvonia.hawking.HawkingApplication
import com.pelvonia.hawking.notification.NotificationManager
import com.pelvonia.hawking.notification.Payload
import com.pelvonia.hawking.notification.PushNotification

class FirebaseNotificationService : FirebaseMessagingService() {
    /**
     * Lazy, so the application singleton is read only when a token arrives.
     */
    private val appContainer: ApplicationContainer by lazy { HawkingApplication.instance.applicationContainer }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val pushNotification = PushNotification.fromRemoteMessage(message)
        val payload = Payload.fromRemoteMessageData(message.data)
        // A null or empty URL falls back to the app's own launch intent.
        val intent = if (payload.url.isNullOrEmpty()) {
            packageManager.getLaunchIntentForPackage("com.pelvonia.hawking")!!
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        } else {
            // Parses intent: and android-app: URIs; any other string becomes an ACTION_VIEW intent
            // on that URI.
            Intent.parseUri(payload.url, Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME)
        }

        NotificationManager.displayPushNotification(applicationContext, intent, pushNotification, payload)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        appContainer.notificationManager.notificationToken = token
    }
}
