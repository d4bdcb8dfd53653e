/*
 * Keeps this device's push token registered as a notification endpoint with every application that
 * has a credential, and posts local notifications. Setting notificationToken, from
 * registerForRemoteNotifications or unregisterForRemoteNotification, runs
 * updateNotificationEndpoints. That method cancels in-flight requests and sends one update per
 * credentialed application. A successful response stores the endpoint id in shared preferences,
 * where all applications share it and it survives restarts. Unregistering asks each application to
 * remove that endpoint before clearing the stored id, then deletes the Firebase token; failures
 * reach the user through displayPushNotification.
 */
package com.pelvonia.hawking.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvonia.hawking.R
import com.pelvonia.hawking.activities.ApplicationSelectorActivity
import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.application.ApplicationManager
import com.pelvonia.hawking.application.ApplicationMetadata
import com.pelvonia.hawking.util.Async
import com.pelvonia.synkron.util.Either

class NotificationManager(
    private val androidContext: Context,
    private val applicationManager: ApplicationManager
) {
    /**
     * Resolved on first access, so constructing the manager does not touch preferences; the
     * endpoint id is the only value read or written through it.
     */
    private val sharedPrefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            androidContext
        )
    }

    /**
     * Every assignment, including one to the same value or to null, runs
     * updateNotificationEndpoints; a null token leaves pending requests and the stored id
     * untouched.
     */
    var notificationToken: String? = null
        set(newToken) {
            field = newToken
            updateNotificationEndpoints()
        }
    /**
     * Handles of the requests started by the last update pass, kept so that the next pass or an
     * unregister can cancel them.
     */
    private val updateNotificationEndpointAsyncs = mutableListOf<Async>()

    /**
     * Read from and written to shared preferences on every access rather than cached, so an id
     * stored by one request callback is what the next request sends.
     */
    private var notificationEndpointId: String?
        get() = sharedPrefs.getString(SHARED_PREFS_ENDPOINT_ID, null)
        set(value) = sharedPrefs.edit().apply {
            // Assigning null deletes the key instead of storing a value, so the getter returns
            // null again; apply() writes asynchronously.
            if (value == null) remove(SHARED_PREFS_ENDPOINT_ID) else putString(
                SHARED_PREFS_ENDPOINT_ID, value
            )
        }.apply()

    private fun updateNotificationEndpoints() {
        // Shadowing copies the nullable property into a non-null local, so every request in this
        // pass sends the same token even if the property changes later.
        notificationToken?.let { notificationToken ->
            updateNotificationEndpointAsyncs.forEach { it.cancel() }
            // Requests from an earlier pass are cancelled and forgotten before new ones start, so
            // the list only holds this pass's handles.
            updateNotificationEndpointAsyncs.clear()

            // Applications whose credential() is null are skipped. Each request sends the
            // currently stored id, which is null before the first success: with two applications
            // and no stored id, both requests go out with null, and whichever succeeds last leaves
            // its id stored.
            applicationManager.applicationMetadatas().forEach { applicationMetadata ->
                applicationMetadata.credential()?.let { credential ->
                    val async = applicationMetadata.updateNotificationEndpoint(
                        notificationEndpointId,
                        credential,
                        notificationToken
                    ) { result ->
                        when (result) {
                            is Either.Right -> {
                                // One id is stored for all applications, so each success
                                // overwrites the value the others send on the next pass.
                                notificationEndpointId = result.right.id
                            }
                            is Either.Left -> {
                                // Only tell the user when no endpoint has been registered yet.
                                if (this.notificationEndpointId == null) {
                                    // The application's display name is formatted into the title
                                    // and the failure value result.left into the body.
                                    displayPushNotification(
                                        androidContext,
                                        Intent(),
                                        PushNotification(
                                            androidContext.getString(
                                                R.string.register_notification_endpoint_push_title,
                                                applicationMetadata.displayName
                                            ),
                                            androidContext.getString(
                                                R.string.register_notification_endpoint_push_body,
                                                result.left
                                            )
                                        )
                                    )
                                }
                            }
                        }
                    }
                    updateNotificationEndpointAsyncs.add(async)
                }
            }
        }
    }

    fun registerForRemoteNotifications() {
        // The token arrives asynchronously; on success the assignment below goes through the
        // setter and starts the endpoint updates.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.d(TAG, "Couldn't retrieve Firebase token.", task.exception)
                // On failure the current token and endpoint registrations are left as they are.
                return@addOnCompleteListener
            }
            notificationToken = task.result
        }
    }

    fun unregisterForRemoteNotification(context: Context) {
        // Runs while notificationEndpointId is still set: removeNotificationEndpoint reads it when
        // called, so clearing it first would send no removal requests.
        applicationManager.applicationMetadatas().forEach { applicationMetadata ->
            applicationMetadata.credential()?.let { credential ->
                removeNotificationEndpoint(context, applicationMetadata, credential)
            }
        }
        // Cleared without waiting for the removal results, so a failed removal is reported to the
        // user but not retried.
        notificationEndpointId = null
        updateNotificationEndpointAsyncs.forEach { it.cancel() }
        updateNotificationEndpointAsyncs.clear()
        // Deletion runs on a new thread. The token is set to null only if deleteToken does not
        // throw, and that assignment goes through the setter, which then does nothing more because
        // the token is null.
        Thread {
            try {
                FirebaseMessaging.getInstance().deleteToken()
                notificationToken = null
            } catch (exception: Exception) {
                Log.d(TAG, exception.message, exception)
            }
        }.start()
    }

    fun removeNotificationEndpoint(
        context: Context, metadata: ApplicationMetadata, credential: ApplicationCredential
    ) {
        // Does nothing when no id is stored. Only a failure produces a notification, which opens
        // ApplicationSelectorActivity when tapped; the stored id is not changed here.
        notificationEndpointId?.let { notificationEndpointId ->
            metadata.removeNotificationEndpoint(
                notificationEndpointId, credential,
            ) { result ->
                if (result is Either.Left) {
                    displayPushNotification(
                        context,
                        Intent(context, ApplicationSelectorActivity::class.java),
                        PushNotification(
                            context.getString(
                                R.string.remove_notification_endpoint_push_title,
                                metadata.displayName
                            ),
                            context.getString(R.string.remove_notification_endpoint_push_body)
                        )
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "ApplicationContainer"
        private const val SHARED_PREFS_ENDPOINT_ID = "notificationEndpointId"
        private const val DEFAULT_SOUND = "default"
        private const val CHANNEL_NAME_LIMIT = 40
        val DEFAULT_SOUND_URI: Uri = Settings.System.DEFAULT_NOTIFICATION_URI
        private const val INTENT_FROM_NOTIFICATION = "INTENT_FROM_NOTIFICATION"

        /**
         * Copies the given Intent and adds the INTENT_FROM_NOTIFICATION extra, so the caller's
         * Intent is not modified. Only a sound equal to "default" plays the system default sound;
         * any other value, including null, is posted on a separate silent channel.
         */
        fun displayPushNotification(
            context: Context,
            notificationTappedIntent: Intent,
            notification: PushNotification,
            payload: Payload? = null
        ) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

            val notificationIntent = Intent(notificationTappedIntent)
            notificationIntent.putExtra(INTENT_FROM_NOTIFICATION, true)

            // Request code 0 is used for every notification. FLAG_ONE_SHOT lets the pending intent
            // fire once, and FLAG_IMMUTABLE stops its Intent from being filled in later.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val hasSound = notification.sound == DEFAULT_SOUND
            val channelId = createNotificationChannel(context, hasSound, payload)
            // Literal two-character "\n" sequences in the body become real line breaks, and
            // BigTextStyle lets the expanded notification show the full text.
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_badge)
                .setContentTitle(notification.title)
                .setContentText(
                    notification.body.replace("\\n", "\n")
                ).setStyle(NotificationCompat.BigTextStyle())
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            // The builder's sound applies on Android versions without channels; on newer versions
            // the channel's sound is used instead.
            builder.setSound(
                if (hasSound) DEFAULT_SOUND_URI else null
            )
            // The id is the current epoch time in milliseconds, cut to its low 32 bits by toInt();
            // a new id each millisecond keeps later notifications from replacing earlier ones.
            notificationManager.notify(java.util.Date().time.toInt(), builder.build())
        }

        /**
         * Ensures the channel exists and returns its id. The silent variant appends a suffix to
         * both the id and the name, giving a separate channel, because Android ignores sound
         * changes to a channel that already exists.
         */
        private fun createNotificationChannel(
            context: Context,
            hasSound: Boolean,
            payload: Payload?
        ): String {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

            fun buildChannelId(channelPrefix: String): String {
                val silent = if (hasSound) "" else context.getString(
                    R.string.push_notification_silent_channel_id_suffix
                )
                return channelPrefix + silent
            }

            fun createChannel(channelId: String, channelName: String) {
                val silent = if (hasSound) "" else context.getString(
                    R.string.push_notification_silent_channel_name_suffix
                )
                // Keeps at most CHANNEL_NAME_LIMIT minus the suffix length in characters, and
                // joinToString appends its default "..." marker when the name is longer. With a
                // 5-character suffix, a 50-character name becomes its first 35 characters, then
                // "...", then the suffix.
                val processedChannelName =
                    channelName.toCharArray()
                        .joinToString(separator = "", limit = CHANNEL_NAME_LIMIT - silent.length)
                val channel = NotificationChannel(
                    channelId, processedChannelName + silent,
                    android.app.NotificationManager.IMPORTANCE_HIGH
                )
                if (hasSound) {
                    channel.setSound(DEFAULT_SOUND_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                } else {
                    channel.setSound(null, null)
                }
                // Creating a channel with an existing id does not change its sound or importance,
                // so this runs for every notification and only the first call sets those.
                notificationManager.createNotificationChannel(channel)
            }

            val defaultChannelId =
                buildChannelId(context.getString(R.string.push_notification_default_channel_id))

            createChannel(
                defaultChannelId,
                context.getString(R.string.push_notification_default_channel_name)
            )
            return defaultChannelId
        }
    }
}
