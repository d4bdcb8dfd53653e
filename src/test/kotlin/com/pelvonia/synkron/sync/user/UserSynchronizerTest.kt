/*
 * Checks UserSynchronizer against the stub server, signed in as bob. A users.json seeded with
 * carol is replaced by the server's user list, which a second DefaultUsers reading the same
 * directory also sees. Asking for an avatar triggers a download that is announced through
 * USERS_AVATAR_CHANGE.
 */
package com.pelvonia.synkron.sync.user

import com.pelvonia.synkron.TestHost
import com.pelvonia.synkron.TestHost.waitUntil
import com.pelvonia.synkron.model.DefaultUsers
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.USERS_AVATAR_CHANGE
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import com.pelvonia.testing.ServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserSynchronizerTest {

    @get:Rule
    val serverRule = ServerRule()

    private val server get() = serverRule.server

    @Before
    fun setUp() = TestHost.initialize()

    @Test
    fun syncsUsersAndAvatars() {
        val session = TestHost.signIn(server, "bob")
        val directory = File(RuntimeEnvironment.getApplication().filesDir, "users")
        // The directory is seeded with a user the server doesn't have; the later assertion shows
        // the list was replaced, not merged.
        File(directory, "users.json").apply { parentFile!!.mkdirs() }.writeText("""{"users":[{"id":"u0000009","name":"carol"}]}""")
        val users = DefaultUsers(directory)
        val synchronizer = UserSynchronizer(users, session.config, session.credential, null)
        synchronizer.start()
        val admin = LocalId("u0000001")
        waitUntil { users.user(admin) != null }
        // A fresh DefaultUsers reads the same directory, so the synced list was written to disk.
        assertEquals(listOf("admin", "bob"), DefaultUsers(directory).users.map { it.name }.sorted())

        val changed = mutableListOf<Any?>()
        val observer = NotificationCenter.defaultCenter.addObserver(Notification.Name.USERS_AVATAR_CHANGE, users) { changed += it.params }
        // The result of this first call is ignored; it starts the fetch whose completion the
        // observer waits for, after which the avatar is 16 pixels wide.
        users.avatar(admin)
        waitUntil { changed.isNotEmpty() }
        assertEquals(16, users.avatar(admin)!!.width)
        NotificationCenter.defaultCenter.removeObserver(observer)
        synchronizer.stop()
        synchronizer.dispose()
    }
}
