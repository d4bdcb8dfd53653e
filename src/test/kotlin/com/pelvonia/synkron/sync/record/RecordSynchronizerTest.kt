/*
 * Runs CollectionSynchronizer against the stub server for two signed-in users, admin and bob, each
 * with their own collection of table t0000001. The first test follows one record through an
 * insert, an edit from the other side and a delete, waiting each time until both collections agree
 * and no local changes remain. The second test stages a stale edit and a duplicate value to show
 * how the server's refusals come back. They arrive as a conflict holding the server's revision and
 * as a record error naming the clashing value. With a wrong password, the refusal reaches the
 * delegate as an authentication failure.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.Session
import com.pelvonia.synkron.TestHost
import com.pelvonia.synkron.TestHost.values
import com.pelvonia.synkron.TestHost.waitUntil
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.CollectionSynchronizer
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import com.pelvonia.testing.ServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordSynchronizerTest {

    @get:Rule
    val serverRule = ServerRule()

    private val server get() = serverRule.server

    /**
     * These are records the stub server holds for t0000001; the tests wait until they have arrived
     * before editing.
     */
    private val seeds = listOf("r00000000000000000000000011", "r00000000000000000000000012", "r00000000000000000000000013").map(::GlobalId)

    @Before
    fun setUp() = TestHost.initialize()

    @Test
    fun syncsRecordsWithTheServerAndOtherSessions() {
        val (admin, bob) = listOf("admin", "bob").map { TestHost.signIn(server, it) }
        val mine = TestHost.collection("t0000001", admin.user)
        val theirs = TestHost.collection("t0000001", bob.user)
        // Both synchronizers are started by the helper and keep running until the end of the test.
        val synchronizers = listOf(synchronizer(mine, admin), synchronizer(theirs, bob))
        waitUntil { seeds.all { mine.record(it) != null && theirs.record(it) != null } }

        val record = mine.insertRecord(values("""{"c0000001":{"type":"String","value":"Sync me"}}"""))
        // The insert counts as sent once admin's collection holds its remote copy, no local
        // records remain and bob's collection has received it.
        waitUntil { mine.remoteRecord(record.id) != null && !mine.hasLocalRecords && theirs.record(record.id) != null }
        theirs.updateRecord(theirs.record(record.id)!!, values("""{"c0000001":{"type":"String","value":"Synced"}}"""))
        waitUntil { title(mine, record.id) == "Synced" && !theirs.hasLocalRecords }
        mine.deleteRecord(mine.record(record.id)!!)
        // A delete reaches both sides as a remote record marked deleted, not as a missing record.
        waitUntil { mine.remoteRecord(record.id)?.deleted == true && theirs.remoteRecord(record.id)?.deleted == true }
        assertFalse(mine.hasLocalRecords)

        synchronizers.forEach(CollectionSynchronizer::stop)
        mine.dispose()
        theirs.dispose()
    }

    @Test
    fun turnsRefusalsIntoConflictsRecordErrorsAndAuthenticationFailures() {
        val (admin, bob) = listOf("admin", "bob").map { TestHost.signIn(server, it) }
        val mine = TestHost.collection("t0000001", admin.user)
        val mySynchronizer = synchronizer(mine, admin)
        val door = seeds[1]
        waitUntil { mine.record(door) != null }
        val theirs = TestHost.collection("t0000001", bob.user)
        // Bob starts from the same server revision admin has, without running a synchronizer yet.
        theirs.importRemoteRecord(mine.remoteRecord(door)!!)

        mine.updateRecord(mine.record(door)!!, values("""{"c0000001":{"type":"String","value":"Fix door today"}}"""))
        // Admin's edit is on the server before bob edits, so bob's edit rests on an outdated
        // revision.
        waitUntil { !mine.hasLocalRecords }
        theirs.updateRecord(theirs.record(door)!!, values("""{"c0000001":{"type":"String","value":"Fix door later"}}"""))
        val duplicate = theirs.insertRecord(values("""{"c0000002":{"type":"String","value":"A-001"}}"""))
        // Bob's synchronizer starts only after both of his local changes exist, and it sends both.
        val theirSynchronizer = synchronizer(theirs, bob)
        waitUntil { theirs.record(door)!!.conflictedRecord != null && theirs.record(duplicate.id)!!.error != null }
        // The conflict carries the revision that admin's edit produced, while bob's own title
        // stays visible with no error on it.
        assertEquals(mine.remoteRecord(door)!!.remoteRevision, theirs.record(door)!!.conflictedRecord!!.remoteRevision)
        assertEquals("Fix door later" to null, title(theirs, door) to theirs.record(door)!!.error)
        val error = theirs.record(duplicate.id)!!.error!!
        assertEquals(RecordError.Code.DUPLICATED_VALUES, error.code)
        assertEquals(listOf(RecordError.Value(LocalId("c0000002"), "A-001")), error.duplicatedValues)

        val failures = mutableListOf<Throwable>()
        // This credential uses bob's user id with a password other than bob's, so the server
        // should refuse it.
        val refused = CollectionSynchronizer(theirs, SortAttribute(SortKey.UpdatedAt, SortOrder.descending), admin.config,
            Credential(LocalId("u0000002"), "nobody"), null)
        refused.delegate = object : CollectionSynchronizer.Delegate {
            override fun collectionSynchronizerDidFailWithAuthenticationError(throwable: Throwable) { failures += throwable }
            override fun collectionSynchronizerDidFailWithServerError(throwable: Throwable) { failures += throwable }
        }
        // Bob's regular synchronizer stops before the refused one starts on the same collection.
        theirSynchronizer.stop()
        refused.start()
        waitUntil { failures.isNotEmpty() }
        // Exactly one failure arrives, and it carries AUTHENTICATION_FAILED.
        assertTrue((failures.single() as WebAPIException).isResponseCode(WebAPIResponseCode.AUTHENTICATION_FAILED))

        listOf(mySynchronizer, refused).forEach(CollectionSynchronizer::stop)
        mine.dispose()
        theirs.dispose()
    }

    /** A synchronizer as the app's synchronizer manager makes one for a bundle: newest changes first. */
    private fun synchronizer(collection: Collection, session: Session) =
        CollectionSynchronizer(collection, SortAttribute(SortKey.UpdatedAt, SortOrder.descending), session.config, session.credential, null)
            .apply { start() }

    /**
     * A record without a title gives null, while a missing record throws.
     */
    private fun title(collection: Collection, id: GlobalId) = collection.record(id)!!.values.valueForColumnId(LocalId("c0000001"))?.stringValue
}
