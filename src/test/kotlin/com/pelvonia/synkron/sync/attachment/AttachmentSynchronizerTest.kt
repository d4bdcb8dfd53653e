/*
 * Runs AttachmentSynchronizer for one collection against the stub server from ServerRule, signed
 * in as admin. It first waits until a locally inserted photo is uploaded, seen as its local
 * attachment disappearing, and then confirms through DefaultWebAPI that the server returns the
 * same bytes. It then asks for an attachment only the server has and polls until it is fetched.
 * Finally it requests a thumbnail for that attachment and waits for the change notification that
 * names it.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.TestHost
import com.pelvonia.synkron.TestHost.value
import com.pelvonia.synkron.TestHost.waitUntil
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_THUMBNAIL
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.webAPI.DefaultWebAPI
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import com.pelvonia.testing.ServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttachmentSynchronizerTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * The getter reads through the rule each time, so it always returns the server the rule holds
     * for the running test.
     */
    private val server get() = serverRule.server

    @Before
    fun setUp() = TestHost.initialize()

    @Test
    fun uploadsAndFetchesAttachmentsAndThumbnails() {
        val session = TestHost.signIn(server, "admin")
        val collection = TestHost.collection("t0000001", session.user)
        val assets = File("stubs/server/data/assets")
        val photo = AttachmentValue("my photo.png", "image/png", File(assets, "green.png").readBytes())
        collection.insertRecord(MutableValues().apply { setValue(photo, LocalId("c0000009")) })
        val synchronizer = AttachmentSynchronizer(listOf(collection), session.config, session.credential, null)
        synchronizer.start()
        // The local attachment is dropped once the upload has gone through, so its absence marks
        // the upload as done.
        waitUntil { collection.localAttachment(photo.id) == null }
        val api = DefaultWebAPI(session.config, session.credential, null)
        assertArrayEquals(photo.data, value { api.attachment(collection.id, photo.id, it) }.second)

        val blue = GlobalId("a00000000000000000000000002")
        // The first lookup finds no file because the attachment exists only on the server; polling
        // with false waits until the synchronizer has fetched it.
        assertNull(collection.attachmentWithFile(blue, true))
        waitUntil { collection.attachmentWithFile(blue, false) != null }
        assertArrayEquals(File(assets, "blue.png").readBytes(), collection.attachmentWithFile(blue, false)!!.second.readBytes())

        val thumbnail = AtomicBoolean()
        val observer = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_THUMBNAIL, collection) {
            // Any attachment's thumbnail raises this notification, so only one that names blue
            // sets the flag.
            if (it.params!![Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY] == blue) thumbnail.set(true)
        }
        collection.requestThumbnailForAttachment(blue, ThumbnailSize.medium)
        waitUntil { thumbnail.get() }
        // With the thumbnail stored, asking again returns false.
        assertFalse(collection.requestThumbnailForAttachment(blue, ThumbnailSize.medium))
        NotificationCenter.defaultCenter.removeObserver(observer)
        synchronizer.stop()
        collection.dispose()
    }
}
