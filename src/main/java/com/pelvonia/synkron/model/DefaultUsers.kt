/*
 * Keeps the user list in users.json inside the data directory and each user's avatar as a raw file
 * in an avatars subdirectory. The constructor loads the list once, and a missing or unparsable
 * file gives an empty list. Assigning users deletes the avatars of users who were dropped, saves
 * the file and posts USERS_CHANGE. Reads post USERS_REQUESTED or USERS_AVATAR_REQUESTED
 * notifications, and setAvatar stores the avatar bytes it receives. Avatar timestamps and etags
 * live only in memory, and the injectable currentDate drives their one-minute age check.
 */
package com.pelvonia.synkron.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

import java.io.File
import java.io.FileNotFoundException
import java.util.Date

import org.apache.commons.io.FileUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DefaultUsers @JvmOverloads constructor(
    private val dataDirectory: File,
    private val currentDate: () -> Date = { Date() }
) : Users {

    // Keyed by user id and assigned in init, before any getter can run.
    private var _users: Map<LocalId, User>
    // Never loaded from disk, so after construction every avatar counts as unknown and its first
    // avatar() call posts a request.
    private val avatars: MutableMap<LocalId, Avatar> = mutableMapOf()

    override var users: List<User>
        get() {
            // Posted on every read, even when users are already present.
            NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_REQUESTED, this)
            return _users.values.toList()
        }
        set(value) {
            // If ids repeat, associateBy keeps the last user with that id.
            val newUsers = value.associateBy { it.id }
            // Equal maps skip the deletion, the save and the notification.
            if (_users != newUsers) {
                // Only ids that were dropped lose their avatars: old {a, b} and new {b, c} deletes
                // only a's file.
                _users.keys.subtract(newUsers.keys).forEach {
                    avatars.remove(it)
                    val avatarFile = fileForAvatar(it)
                    try {
                        // forceDelete throws FileNotFoundException for a user who never had an
                        // avatar file, and that case is ignored.
                        FileUtils.forceDelete(avatarFile)
                    } catch (_: FileNotFoundException) {
                    }
                }
                _users = newUsers
                save()
                NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_CHANGE, this)
            }
        }

    init {
        try {
            val usersJC = JSONObject(FileUtils.readFileToString(fileForUsers(), "utf-8"))
            val usersArray = usersJC.getJSONArray(FIELD_USERS)
            val users = mutableMapOf<LocalId, User>()
            for (i in 0 until usersArray.length()) {
                val user = User(usersArray.getJSONObject(i))
                users[user.id] = user
            }
            _users = users
        } catch (e: Exception) {
            // Only these three failures reset to an empty list; any other exception propagates out
            // of the constructor.
            when (e) {
                is FileNotFoundException,
                is JSONException,
                is ParseException -> _users = mapOf()
                else -> throw e
            }
        }
    }

    override fun user(id: LocalId): User? {
        val user = _users[id]
        // A miss returns null but still posts a request.
        if (user == null) {
            NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_REQUESTED, this)
        }
        return user
    }

    override fun user(name: String): User? {
        // Returns the first match in map order, so a later user with the same name is never
        // returned.
        val user = _users.values.firstOrNull { it.name == name }
        if (user == null) {
            NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_REQUESTED, this)
        }
        return user
    }

    override fun avatar(id: LocalId): Bitmap? {
        val avatar = avatars[id]
        // Ask for the avatar again when it is unknown or older than one minute
        if (avatar == null || Date(avatar.date.time + 60 * 1000).before(currentDate())) {
            val userInfo = mutableMapOf<Notification.ParamKey, Any>(
                Notification.ParamKey.USERS_USER_ID to id
            )
            // The etag of the last stored avatar is sent with the request only when one is known.
            avatar?.etag?.let { etag -> userInfo[Notification.ParamKey.USERS_ETAG] = etag }
            NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_AVATAR_REQUESTED, this, userInfo)
        }
        // Always decodes the file now on disk, whether or not a request was posted; returns null
        // when there is no file or it cannot be decoded.
        return BitmapFactory.decodeFile(fileForAvatar(id).path)
    }

    override fun save() {
        val jc = mapOf(
            FIELD_USERS to JSONArray(_users.values.map { it.jsonObject })
        ).let(::JSONObject)
        // Rewrites the whole file from the in-memory map.
        FileUtils.write(fileForUsers(), jc.toString(), "utf-8")
    }

    override fun setAvatar(id: LocalId, data: ByteArray, etag: String?) {
        // Bytes BitmapFactory cannot decode are dropped with no write and no notification.
        BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
        val avatar = avatars[id]
        // A matching non-null etag returns before the timestamp is refreshed, so avatar() keeps
        // asking again once the minute has passed.
        if (avatar != null && avatar.etag != null && avatar.etag == etag) return
        FileUtils.writeByteArrayToFile(fileForAvatar(id), data)
        // Resets the one-minute window checked in avatar().
        avatars[id] = Avatar(currentDate(), etag)
        val userInfo = mapOf(
            Notification.ParamKey.USERS_USER_ID to id
        )
        NotificationCenter.defaultCenter.postNotification(Notification.Name.USERS_AVATAR_CHANGE, this, userInfo)
    }

    private fun fileForUsers(): File {
        return File(dataDirectory, FILE_USERS)
    }

    private fun fileForAvatar(id: LocalId): File {
        val avatarsDir = File(dataDirectory, FILE_AVATARS)
        // Creates the directory on every call, deletes included.
        FileUtils.forceMkdir(avatarsDir)
        return File(avatarsDir, id.stringRepresentation)
    }

    private data class Avatar(val date: Date, val etag: String?)

    companion object {
        private const val FILE_USERS = "users.json"
        private const val FIELD_USERS = "users"
        private const val FILE_AVATARS = "avatars"
    }
}
