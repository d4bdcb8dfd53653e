/*
 * Exercises a collection kept in a local database, opened through TestHost for a table id and a
 * user. The tests cover inserting, updating and deleting records, reopening the collection to see
 * what was stored, and paging through a sorted view. They also cover edit permissions and stale
 * revisions, sync conflicts and record errors, text, map and reference queries, and local
 * attachments with their thumbnails. TestHost.initialize runs before every test, and each test
 * disposes what it opened. Private helpers build record values from JSON, read the title column,
 * stage a conflict and capture the type of a refused edit.
 */
package com.pelvonia.synkron.model.collection

import android.os.Looper
import android.util.Range
import com.pelvonia.synkron.TestHost
import com.pelvonia.synkron.TestHost.remoteRecord
import com.pelvonia.synkron.TestHost.values
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.RecordStatus
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortColumn
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultCollectionTest {

    @Before
    fun setUp() = TestHost.initialize()

    @Test
    fun keepsRecordsInItsLocalDatabase() {
        // Declared as var so the same name can hold the reopened collection after dispose.
        var collection = TestHost.collection("t0000001", TestHost.admin)
        collection.insertRecord(item("Buy milk", 2))
        val door = collection.insertRecord(item("Fix door", 1))
        collection.insertRecord(item("Call Globex", 5))
        val lamp = collection.insertRecord(item("Buy lamp", 3))
        // remoteRecord builds a record as if it came from the server, with this global id and
        // revision hash h1; importRemoteRecord stores it as already synced.
        val synced = remoteRecord("r00000000000000000000000011", "h1", item("Old", 9))
        collection.importRemoteRecord(synced)

        collection.updateRecord(door, item("Fix door", 4))
        // Deleting the record that exists only locally returns null, while deleting the synced one
        // returns a record whose deleted flag is set.
        assertNull(collection.deleteRecord(lamp))
        assertTrue(collection.deleteRecord(synced)!!.deleted)

        // Disposing and reopening the same table shows that every change above was written to the
        // local database.
        collection.dispose()
        collection = TestHost.collection("t0000001", TestHost.admin)
        // Sorts ascending by c0000003, the amount column that item fills.
        val byAmount = SortAttribute(SortKey.Column(SortColumn(LocalId("c0000003"), null)), SortOrder.ascending)
        // The live amounts are Buy milk 2, Fix door 4 after its update, and Call Globex 5.
        // Range(0, 2) gives the first two, and Range(2, 4) gives only the one left, so an upper
        // bound past the end is accepted.
        assertEquals(listOf("Buy milk", "Fix door"), collection.liveRecords(Range(0, 2), byAmount, null).map(::title))
        assertEquals(listOf("Call Globex"), collection.liveRecords(Range(2, 4), byAmount, null).map(::title))
        // Only 3 records are live, but count and localRecordsCount both report 4, so one of the
        // two deleted records is still counted.
        assertEquals(3, collection.liveCount())
        assertEquals(4L, collection.count())
        assertEquals(4, collection.recordsCounter.localRecordsCount)
        // Looking the record up by id after reopening returns its updated title.
        assertEquals("Fix door", title(collection.record(door.id)!!))
        collection.dispose()
    }

    @Test
    fun viewsPageRecordsInBlocksOfAHundred() {
        val collection = TestHost.collection("t0000001", TestHost.admin)
        // Amounts run from 0 to 100, so sorting by amount puts Item 100 at index 100, the first
        // row past one block of a hundred.
        repeat(101) { collection.insertRecord(item("Item $it", it)) }
        val byAmount = SortAttribute(SortKey.Column(SortColumn(LocalId("c0000003"), null)), SortOrder.ascending)
        // A null query lets the view cover every live record; the view has its own dispose, called
        // before the collection's.
        val view = collection.view(byAmount, null)
        assertEquals("Item 100", title(view.recordAt(100)))
        view.dispose()
        collection.dispose()
    }

    @Test
    fun keepsAnEditMadeWhileTheRecordWasBeingSent() {
        val collection = TestHost.collection("t0000001", TestHost.admin)
        val record = collection.insertRecord(item("Buy milk", 2))
        // While the record is locked it counts as being sent; the edit below must survive
        // unlockLocalRecord, and the record is read again after locking so the update starts from
        // its current state.
        collection.lockLocalRecord(record.id)
        collection.updateRecord(collection.record(record.id)!!, item("Buy oat milk", 3))
        collection.unlockLocalRecord(record.id)
        assertEquals("Buy oat milk", title(collection.record(record.id)!!))
        collection.dispose()
    }

    @Test
    fun refusesEditsTheUserMayNotMakeOrThatAreStale() {
        // Table t0000002 opened as bob: bob may neither edit nor delete the imported Acme record,
        // so both calls throw with Denied, yet bob can update a record he inserted himself.
        val customers = TestHost.collection("t0000002", TestHost.bob)
        val acme = remoteRecord("r00000000000000000000000021", "h1", values("""{"c0000041":{"type":"String","value":"Acme"}}"""))
        customers.importRemoteRecord(acme)
        assertTrue(refusal { customers.updateRecord(acme, values("{}")) } is CollectionException.ErrorType.Denied)
        assertTrue(refusal { customers.deleteRecord(acme) } is CollectionException.ErrorType.Denied)
        customers.updateRecord(customers.insertRecord(values("{}")), values("""{"c0000041":{"type":"String","value":"Own"}}"""))

        val items = TestHost.collection("t0000001", TestHost.bob)
        val old = remoteRecord("r00000000000000000000000011", "h1", item("Buy milk", 2))
        items.importRemoteRecord(old)
        // Importing revision h2 of the same record makes the held object old stale.
        items.importRemoteRecord(remoteRecord("r00000000000000000000000011", "h2", item("Buy milk", 3)))
        // An update built from the outdated h1 object is refused with Modified, while the same
        // update from the freshly read record succeeds.
        assertTrue(refusal { items.updateRecord(old, item("Buy milk", 4)) } is CollectionException.ErrorType.Modified)
        items.updateRecord(items.record(old.id)!!, item("Buy milk", 4))
        customers.dispose()
        items.dispose()
    }

    @Test
    fun resolvesConflictedRecordsAndRecordErrors() {
        val collection = TestHost.collection("t0000001", TestHost.admin)
        // resolveConflictByUpdatingRecord applies the new values and clears conflictedRecord; the
        // result is a LocalRecord based on the server's revision h2.
        val updated = collection.resolveConflictByUpdatingRecord(conflict(collection, "r00000000000000000000000011"), item("Buy oat milk", 3))
        assertEquals("Buy oat milk" to null, title(updated) to updated.conflictedRecord)
        assertEquals("h2", (updated as LocalRecord).baseRevision!!.recordHash)
        val conflicted = conflict(collection, "r00000000000000000000000012")
        // While the conflict is pending, a plain updateRecord is refused with Conflicted.
        assertTrue(refusal { collection.updateRecord(conflicted, item("Mine", 1)) } is CollectionException.ErrorType.Conflicted)
        // Discarding the local edit leaves the server's values, Theirs, and the record is no
        // longer local.
        val discarded = collection.resolveConflictByDiscardingLocalRecord(conflicted)
        assertEquals("Theirs" to false, title(discarded) to discarded.local)
        // Resolving a conflict by deleting returns a record marked deleted.
        assertTrue(collection.resolveConflictByDeletingRecord(conflict(collection, "r00000000000000000000000013")).deleted)

        // This is a server error payload with code DUPLICATED_VALUES; its params name the clashing
        // column and value, which RecordError exposes as duplicatedValues.
        val duplicated = RecordError(JSONObject("""{"code":"DUPLICATED_VALUES","params":{"duplicatedValues":[{"columnId":"c0000002","value":"A-001"}]}}"""))
        val unsent = collection.insertRecord(item("New", 1))
        // The record is locked first, as during a send, before markRecord attaches the error to
        // it.
        collection.lockLocalRecord(unsent.id)
        collection.markRecord(unsent.id, duplicated)
        assertEquals(listOf(RecordError.Value(LocalId("c0000002"), "A-001")), collection.record(unsent.id)!!.error!!.duplicatedValues)
        assertEquals(2, collection.recordsCounter.localRecordsCount)
        // For a record the server never had, discarding the local copy removes it entirely, so the
        // method returns null and record(id) finds nothing.
        assertNull(collection.resolveRecordByDiscardingLocalRecord(collection.record(unsent.id)!!))
        assertNull(collection.record(unsent.id))
        val synced = collection.record(updated.id)!!
        collection.lockLocalRecord(synced.id)
        collection.markRecord(synced.id, duplicated)
        // For a record that exists on the server, discarding the local copy falls back to the
        // server's version, Theirs, and the local-record count drops from 2 to 1.
        assertEquals("Theirs", title(collection.resolveRecordByDiscardingLocalRecord(collection.record(synced.id)!!)!!))
        assertEquals(1, collection.recordsCounter.localRecordsCount)
        collection.dispose()
    }

    @Test
    fun findsRecordsByTextMapBoundsAndReference() {
        val collection = TestHost.collection("t0000001", TestHost.admin)
        // Buy milk has a location and a reference to customer Acme (record 21); Fix door has only
        // a location; Call Globex has only a reference, to customer 22.
        val milk = collection.insertRecord(values("""{"c0000001":{"type":"String","value":"Buy milk"},
            "c0000008":{"type":"Location","latitude":35.681,"longitude":139.767},"c0000015":${customer("21", "Acme")}}"""))
        collection.insertRecord(values("""{"c0000001":{"type":"String","value":"Fix door"},"c0000008":{"type":"Location","latitude":35.69,"longitude":139.7}}"""))
        collection.insertRecord(values("""{"c0000001":{"type":"String","value":"Call Globex"},"c0000015":${customer("22", "Globex")}}"""))

        val byTitle = SortAttribute(SortKey.Column(SortColumn(LocalId("c0000001"), null)), SortOrder.ascending)
        // find binds the query, lists up to ten titles sorted by title, and checks that liveCount
        // with the same bound query matches the list size.
        fun find(query: Query) = collection.bindQuery(query)!!.let { bound ->
            collection.liveRecords(Range(0, 10), byTitle, bound).map(::title).also { assertEquals(it.size, collection.liveCount(bound)) }
        }
        // Plain text matching ignores case, so MILK finds Buy milk.
        assertEquals(listOf("Buy milk"), find(Query("MILK")))
        // In this query, a colon means the title contains the text and != means it is not equal.
        // Buy milk has no o and is excluded by the second clause anyway, which leaves Fix door and
        // Call Globex in title order.
        assertEquals(listOf("Call Globex", "Fix door"), find(Query("( \$c0000001:\"o\" ) ( \$c0000001!=\"Buy milk\" )")))
        // This is a box on c0000008 from 35.68, 139.76 to 35.685, 139.77. Buy milk at 35.681,
        // 139.767 lies inside it; Fix door at 35.69, 139.7 falls outside on both coordinates.
        assertEquals(listOf("Buy milk"), find(Query(LocalId("c0000008"), 35.68, 139.76, 35.685, 139.77)))
        // The reference query matches records whose c0000015 points at record 22, which is Globex.
        assertEquals(listOf("Call Globex"), find(Query(LocalId("c0000015"), GlobalId("r00000000000000000000000022"))))
        assertTrue(collection.hasLiveRecord(milk.id, collection.bindQuery(Query("milk"))!!))
        // An empty query binds to null instead of to a query that matches everything.
        assertNull(collection.bindQuery(Query("")))
        collection.dispose()
    }

    @Test
    fun keepsAttachmentsAndThumbnailsLocally() {
        val collection = TestHost.collection("t0000001", TestHost.admin)
        val data = File("stubs/server/data/assets/red.png").readBytes()
        val photo = AttachmentValue("red.png", "image/png", data)
        val thumbnails = AtomicInteger()
        val observer = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_THUMBNAIL, collection) { thumbnails.incrementAndGet() }
        // Inserting a value that carries data stores the bytes as a local attachment, and the
        // value kept in the record no longer has content.
        val record = collection.insertRecord(MutableValues().apply { setValue(photo, LocalId("c0000009")) })
        assertFalse((record.values.valueForColumnId(LocalId("c0000009")) as AttachmentValue).hasContent())
        assertEquals(RecordStatus(true, false), collection.status(record))
        // The second element of the returned pair is the stored file, which holds the original
        // bytes.
        assertArrayEquals(data, collection.attachmentWithFile(photo.id, false)!!.second.readBytes())
        // The thumbnail is produced asynchronously and announced once through
        // COLLECTION_CHANGE_THUMBNAIL, so the test polls until it arrives.
        TestHost.waitUntil { thumbnails.get() == 1 }
        NotificationCenter.defaultCenter.removeObserver(observer)
        // Once the thumbnail exists, requesting it returns false, and it can be read back
        // directly.
        assertFalse(collection.requestThumbnailForAttachment(photo.id, ThumbnailSize.small))
        assertNotNull(runBlocking { collection.thumbnailForAttachment(photo.id, ThumbnailSize.small) })

        // Registering the remote attachment with the same id, name, type and size clears the local
        // attachment entry and hasLocalAttachments, yet the file is still served.
        collection.insertRemoteAttachment(RemoteAttachment(photo.id, photo.name, photo.contentType, photo.size))
        assertNull(collection.localAttachment(photo.id))
        assertFalse(collection.hasLocalAttachments)
        assertArrayEquals(data, collection.attachmentWithFile(photo.id, false)!!.second.readBytes())
        // After the only record referring to the attachment drops it, the file is no longer served
        // and the thumbnail request returns true again.
        collection.updateRecord(record, values("{}"))
        assertNull(collection.attachmentWithFile(photo.id, false))
        assertTrue(collection.requestThumbnailForAttachment(photo.id, ThumbnailSize.small))
        // One that isn't here is asked for on the main thread, where the synchronizers keep their queues.
        var requestedOn: Thread? = null
        val requested = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_THUMBNAIL_REQUESTED, collection) { requestedOn = Thread.currentThread() }
        // Runs on a background dispatcher; for a thumbnail that isn't stored, the call returns
        // null, and the observer records which thread posted the request.
        val missing = CoroutineScope(Dispatchers.Default).async { collection.thumbnailForAttachment(photo.id, ThumbnailSize.small) }
        TestHost.waitUntil { missing.isCompleted }
        NotificationCenter.defaultCenter.removeObserver(requested)
        assertNull(runBlocking { missing.await() })
        assertSame(Looper.getMainLooper().thread, requestedOn)

        val fetched = GlobalId("a00000000000000000000000002")
        // Storing a fetched thumbnail makes a request unnecessary, but storing zero bytes counts
        // as having none, so it is requested again.
        collection.setThumbnailForAttachment(fetched, ThumbnailSize.medium, data)
        assertFalse(collection.requestThumbnailForAttachment(fetched, ThumbnailSize.medium))
        collection.setThumbnailForAttachment(fetched, ThumbnailSize.medium, ByteArray(0))
        assertTrue(collection.requestThumbnailForAttachment(fetched, ThumbnailSize.medium))
        collection.dispose()
    }

    /**
     * Builds a ReferenceString value pointing at column c0000041 of a record in table t0000002,
     * where the two-digit id completes the record id and the name becomes the referenced value.
     */
    private fun customer(id: String, name: String) = """{"type":"ReferenceString","collectionId":"t0000002","columnId":"c0000041",
        "recordId":"r000000000000000000000000$id","value":{"type":"String","value":"$name"}}"""

    /** A record edited here while another user changed it: the sync sends the edit and the server refuses it with its own. */
    private fun conflict(collection: Collection, id: String): Record {
        val remote = remoteRecord(id, "h1", item("Base", 1))
        collection.importRemoteRecord(remote)
        // The local edit Mine is made on base revision h1, and the lock stands for a send in
        // progress when updateConflictedRemoteRecord delivers the server's revision h2 with
        // Theirs.
        collection.updateRecord(remote, item("Mine", 2))
        collection.lockLocalRecord(remote.id)
        collection.updateConflictedRemoteRecord(remoteRecord(id, "h2", item("Theirs", 3)))
        // The returned record carries the conflicting revision h2, which the resolve methods work
        // against.
        return collection.record(remote.id)!!.also { assertEquals("h2", it.conflictedRecord!!.remoteRevision.recordHash) }
    }

    /**
     * Puts the title in c0000001 and the amount in c0000003, the column the sort tests order by.
     */
    private fun item(title: String, amount: Int) =
        values("""{"c0000001":{"type":"String","value":"$title"},"c0000003":{"type":"Number","value":$amount}}""")

    /**
     * Throws if the record has no title value.
     */
    private fun title(record: Record) = record.values.valueForColumnId(LocalId("c0000001"))!!.stringValue

    /**
     * Requires the edit to throw CollectionException and returns its error type for the caller to
     * match.
     */
    private fun refusal(edit: () -> Unit) = assertThrows(CollectionException::class.java, edit).type
}
