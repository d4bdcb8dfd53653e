/*
 * Declares the operations on one record collection: counting and paging live records, local
 * inserts, updates and deletes, resolving conflicts and attachment errors, and importing remote
 * records and attachments. Methods marked @Throws report failures as CollectionException, and most
 * edit and resolve methods return the resulting Record or null. Attachment files, thumbnails and a
 * mutable TimestampMarker are also reached through it, along with calls that notify listeners of
 * local record and attachment changes.
 */
package com.pelvonia.synkron.model.collection

import android.graphics.Bitmap
import android.util.Range
import com.pelvonia.synkron.model.Attachment
import com.pelvonia.synkron.model.AttachmentError
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.BoundQuery
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalAttachment
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.RecordStatus
import com.pelvonia.synkron.model.RecordsCounter
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.TimestampMarker
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.value.Values
import java.io.File

interface Collection {

    val id: LocalId

    val hasLocalRecords: Boolean

    val hasLocalAttachments: Boolean

    val recordsCounter: RecordsCounter

    fun dispose()

    fun count(): Long

    /**
     * boundQuery defaults to null; the count is an Int, while count() returns a Long.
     */
    fun liveCount(boundQuery: BoundQuery? = null): Int

    fun liveRecords(range: Range<Int>, sortBy: SortAttribute, boundQuery: BoundQuery?): List<Record>

    /**
     * Unlike liveCount and liveRecords, this requires a BoundQuery.
     */
    fun hasLiveRecord(id: GlobalId, boundQuery: BoundQuery): Boolean

    fun view(sortBy: SortAttribute, query: Query?): CollectionView

    /**
     * The nullable result is the BoundQuery type that liveCount, liveRecords and hasLiveRecord
     * accept.
     */
    fun bindQuery(query: Query): BoundQuery?

    fun status(record: Record): RecordStatus

    fun record(recordId: GlobalId): Record?

    fun insertRecord(values: Values): Record

    /**
     * Callers can read the exception's ErrorType to tell a denied, conflicted, missing or modified
     * record apart.
     */
    @Throws(CollectionException::class)
    fun updateRecord(record: Record, values: Values): Record?

    @Throws(CollectionException::class)
    fun deleteRecord(record: Record): Record?

    fun canUserModifyRecord(user: AuthenticatedUser, record: Record): Boolean

    /**
     * Pairs with unlockLocalRecord below; a null result means no LocalRecord was returned.
     */
    fun lockLocalRecord(recordId: GlobalId): LocalRecord?

    fun unlockLocalRecord(recordId: GlobalId)

    @Throws(CollectionException::class)
    fun resolveConflictByDiscardingLocalRecord(record: Record): Record?

    @Throws(CollectionException::class)
    fun resolveConflictByUpdatingRecord(record: Record, values: Values): Record?

    @Throws(CollectionException::class)
    fun resolveConflictByDeletingRecord(record: Record): Record?

    @Throws(CollectionException::class)
    fun resolveAttachmentErrorsByRemovingAttachments(record: Record): Record?

    fun resolveRecordByDiscardingLocalRecord(record: Record): Record?

    fun resolveAttachmentErrorsByRetrying(record: Record): Record?

    var timestampMarker: TimestampMarker?

    fun remoteRecord(recordId: GlobalId): RemoteRecord?

    fun importRemoteRecord(record: RemoteRecord): Boolean

    fun importRemoteRecord(record: RemoteRecord, updateOnly: Boolean): Boolean

    /**
     * The batch form returns nothing, so per-record results are not reported as they are by the
     * Boolean overloads.
     */
    fun importRemoteRecords(records: List<RemoteRecord>)

    fun updateRemoteRecord(remoteRecord: RemoteRecord)

    fun insertRemoteRecord(remoteRecord: RemoteRecord)

    fun deleteRemoteRecord(remoteRecord: RemoteRecord)

    fun updateConflictedRemoteRecord(remoteRecord: RemoteRecord)

    fun deleteConflictedRemoteRecord(remoteRecord: RemoteRecord)

    fun insertDuplicatedRemoteRecord(remoteRecord: RemoteRecord)

    /**
     * The result is nullable, so an id with no local attachment can yield null.
     */
    fun localAttachment(attachmentId: GlobalId): LocalAttachment?

    fun attachmentWithFile(attachmentId: GlobalId, request: Boolean): Pair<Attachment, File>?

    fun insertRemoteAttachment(remoteAttachment: RemoteAttachment)

    fun importRemoteAttachment(remoteAttachment: RemoteAttachment, data: ByteArray)

    fun markAttachmentWithError(attachmentId: GlobalId, error: AttachmentError)

    /**
     * Takes the causing exception, whereas markAttachmentWithError takes an AttachmentError.
     */
    fun failToImportRemoteAttachmentOfId(
        attachmentId: GlobalId,
        error: Exception,
    )

    /**
     * This suspends, so it must be called from a coroutine; immediate defaults to false.
     */
    suspend fun thumbnailForAttachment(
        attachmentId: GlobalId,
        size: ThumbnailSize,
        immediate: Boolean = false,
    ): Bitmap?

    fun fileForLocalAttachment(localAttachment: LocalAttachment): File

    /**
     * A non-suspending counterpart that returns a Boolean instead of a Bitmap.
     */
    fun requestThumbnailForAttachment(
        attachmentId: GlobalId,
        size: ThumbnailSize,
    ): Boolean

    /**
     * value is nullable, so a size can be set with no data.
     */
    fun setThumbnailForAttachment(attachmentId: GlobalId, size: ThumbnailSize, value: ByteArray?)

    fun invalidateRecords(): Boolean

    fun noRemoteRecordsImported(token: Any)

    fun markRecord(recordId: GlobalId, error: RecordError)

    fun notifyLocalAttachmentChanges()

    fun notifyLocalRecordChanges()
}
