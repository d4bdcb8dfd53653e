/*
 * Declares the user store: a mutable user list persisted by save, lookups by id or by name, and
 * avatars stored from raw bytes with an optional etag and read back as Bitmaps. Notification names
 * and parameter keys for user and avatar events are declared alongside it.
 */
package com.pelvonia.synkron.model

import android.graphics.Bitmap
import com.pelvonia.synkron.util.Notification
import java.io.File
import java.util.Date

interface Users {

    var users: List<User>

    fun save()

    fun user(userId: LocalId): User?

    fun user(withName: String): User?

    fun setAvatar(localId: LocalId, data: ByteArray, etag: String?)

    fun avatar(localId: LocalId): Bitmap?
}

val Notification.Name.Companion.USERS_CHANGE get() = Notification.Name("USERS_CHANGE")
val Notification.Name.Companion.USERS_AVATAR_CHANGE get() = Notification.Name("USERS_AVATAR_CHANGE")
val Notification.Name.Companion.USERS_REQUESTED get() = Notification.Name("USERS_REQUESTED")
val Notification.Name.Companion.USERS_AVATAR_REQUESTED get() = Notification.Name("USERS_AVATAR_REQUESTED")

// Param keys
val Notification.ParamKey.Companion.USERS_USER_ID get() = Notification.ParamKey("USERS_USER_ID")
val Notification.ParamKey.Companion.USERS_ETAG get() = Notification.ParamKey("USERS_ETAG")

/**
 * Builds the default store, passing the data directory and the date supplier straight to
 * DefaultUsers.
 */
val defaultUsersFactory: (File, () -> Date) -> Users = { dataDir, date ->
    DefaultUsers(dataDir, date)
}
