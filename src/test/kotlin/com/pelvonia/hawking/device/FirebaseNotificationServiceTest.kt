/*
 * Tests FirebaseNotificationService by building it with Robolectric and calling its callbacks
 * directly. A message received with a hawking data payload is posted on a high-importance channel,
 * and tapping it opens ApplicationSelectorActivity. A new token, received after sign-in, leads to
 * an endpoint id being saved in default shared preferences.
 */
package com.pelvonia.hawking.device

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.androidServices.FirebaseNotificationService
import com.pelvonia.testing.AppHost
import com.pelvonia.testing.DeviceHost
import com.pelvonia.testing.ServerRule
import com.pelvonia.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The messaging service: a push posted as a notification and what tapping it opens; a new token registered with the server. */
@RunWith(RobolectricTestRunner::class)
class FirebaseNotificationServiceTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = DeviceHost.start()

    @Test
    fun postsAPushAndOpensTheAppOrItsLinkWhenTapped() {
        val application = RuntimeEnvironment.getApplication()
        val notifications = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Built and created directly, so onMessageReceived and onNewToken can be called without
        // Firebase delivering anything.
        val service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
        // Sends the content intent of the most recently posted notification and returns the
        // activity it started.
        fun tap(): Intent {
            val notification = shadowOf(notifications).allNotifications.last()
            notification.contentIntent.send()
            return shadowOf(application).nextStartedActivity
        }

        // The hawking data entry is JSON naming an applicationId; the notification part supplies
        // the title, the text and the channel id default.
        service.onMessageReceived(RemoteMessage(mapOf("hawking" to """{"applicationId":"pstubapplication00000000001"}"""),
            RemoteMessage.Notification("Order 7", "Ready for pickup", "default")))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("Order 7", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Ready for pickup", posted.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // The channel the notification was posted on must have high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(posted.channelId).importance)
        assertEquals(ApplicationSelectorActivity::class.java.name, tap().component!!.className)
    }

    @Test
    fun registersANewTokenWithTheSignedInApplication() {
        // Sign-in comes first, so there is a signed-in application for the token to be registered
        // with.
        AppHost.signIn(server.applicationUrl)
        val service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
        service.onNewToken("token-1")
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // Registration is counted done once notificationEndpointId appears in the default shared
        // preferences.
        waitUntil { preferences.getString("notificationEndpointId", null) != null }
    }
}
