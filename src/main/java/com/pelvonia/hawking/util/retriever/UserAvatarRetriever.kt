/*
 * Delivers a user's avatar bitmap to a callback, first on the main thread just after construction
 * and again when an avatar-change notification names the same user. After that second delivery the
 * retriever disposes itself. A user with no avatar gets the bundled default drawable instead.
 */
package com.pelvonia.hawking.util.retriever

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.pelvonia.hawking.R
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.USERS_AVATAR_CHANGE
import com.pelvonia.synkron.model.USERS_USER_ID
import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

class UserAvatarRetriever(
    private val context: Context,
    private val users: Users,
    private val userId: LocalId,
    callback: (Bitmap) -> Unit
) : ImageRetriever(callback) {

    init {
        observer =
            NotificationCenter.defaultCenter.addObserver(Notification.Name.USERS_AVATAR_CHANGE, users, ::avatarChangeNotification)
        // Posted rather than called directly, so the first callback runs on the main thread after
        // the constructor has returned.
        Handler(Looper.getMainLooper()).post {
            callCallback(false)
        }
    }

    private fun callCallback(unsubscribe: Boolean) {
        val bitmap: Bitmap = users.avatar(userId) ?:
            BitmapFactory.decodeResource(context.resources, R.drawable.default_avatar)
        callback?.invoke(bitmap)
        // Only the change notification passes true, so the observer stays registered until this
        // user's avatar changes once.
        if (unsubscribe) {
            dispose()
        }
    }

    private fun avatarChangeNotification(notification: Notification) {
        val notificationUserId = notification.params?.get(Notification.ParamKey.USERS_USER_ID) as LocalId?
        if (userId == notificationUserId) {
            callCallback(true)
        }
    }

}
