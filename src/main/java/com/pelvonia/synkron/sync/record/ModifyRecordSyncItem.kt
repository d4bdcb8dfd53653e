/*
 * Sends one local record change to the server and applies the server's reply to the collection.
 * createWithResolver locks the local record, chooses insert, delete or update, and stores that
 * choice in type. processResponse reads type to pick the matching collection call. A reply of
 * exactly one record becomes the new remote copy. Rejections either mark the record with an error
 * or pass the server's record to conflict handling, and other failures unlock the record so it can
 * be sent again.
 */
package com.pelvonia.synkron.sync.record

import android.util.Log
import com.pelvonia.synkron.client.ClientError
import com.pelvonia.synkron.client.request.DeleteRecordRequest
import com.pelvonia.synkron.client.request.InsertNewRecordRequest
import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.request.UpdateRecordRequest
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.client.response.ResponseCode
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.util.Either

internal class ModifyRecordSyncItem(
    private val recordId: GlobalId
) : RecordSyncItem() {

    enum class ModificationType {
        INSERT,
        UPDATE,
        DELETE,
    }

    /**
     * Set only by createWithResolver and read by processResponse, so the two must run in that
     * order on the same instance. While type is null, every branch over it falls through and no
     * insert, update or delete is applied.
     */
    private var type: ModificationType? = null

    /**
     * This is higher than the 10 of ProcessServerPushedMessagesSyncItem, so RecordSyncQueue puts
     * pending local changes ahead of queued server pushes.
     */
    override val priority: Int
        get() = 30

    override fun createWithResolver(resolver: RecordSyncItemResolver): Request? {
        val coll = resolver.collection
        // If the lock returns null, no request is built, and the synchronizer drops the item and
        // moves on.
        val local = coll.lockLocalRecord(recordId) ?: return null

        // Not synchronized yet?
        if (coll.remoteRecord(recordId) == null) {
            // A record with no remote copy is inserted with every timestamp, including deletedAt,
            // even if it was already deleted locally.
            type = ModificationType.INSERT
            return InsertNewRecordRequest(
                id = local.id,
                createdAt = local.createdAt,
                updatedAt = local.updatedAt,
                deletedAt = local.deletedAt,
                values = local.values,
            )
        }

        // Deleted?
        if (local.deleted) {
            // The hash of the revision the change was based on is sent. A mismatch comes back as
            // HASH_NOT_MATCH and is handled as a conflict in processResponse.
            type = ModificationType.DELETE
            return DeleteRecordRequest(
                id = local.id,
                deletedAt = local.deletedAt!!,
                hash = local.baseRevision!!.recordHash,
            )
        }

        // Neither? Just update
        type = ModificationType.UPDATE
        return UpdateRecordRequest(
            id = local.id,
            updatedAt = local.updatedAt,
            values = local.values,
            hash = local.baseRevision!!.recordHash,
        )
    }

    override fun processResponse(
        response: Either<Throwable, Response>,
        resolver: RecordSyncItemResolver,
        delegate: Delegate
    ): RecordSyncItem? {
        val collection = resolver.collection

        when (response) {
            is Either.Right -> {
                // A success that is not a RecordsResponse fails this cast. The synchronizer
                // catches the exception, puts the item back at the head of the queue and runs
                // handleError.
                val records = (response.right as RecordsResponse).records
                // With zero or several records, nothing is written back and the record is only
                // unlocked.
                if (records.size == 1) {
                    val record = records.first()
                    when (type) {
                        ModificationType.INSERT -> collection.insertRemoteRecord(record)
                        ModificationType.UPDATE -> collection.updateRemoteRecord(record)
                        ModificationType.DELETE -> collection.deleteRemoteRecord(record)
                        else -> Unit
                    }
                    delegate.recordSyncItemDidProcessRecords(listOf(record))
                } else {
                    collection.unlockLocalRecord(recordId)
                }
            }
            is Either.Left -> {
                val error = response.left
                if (error is ClientError.Response) {
                    when (error.errorResponse.code) {
                        // The error is stored under the code that CODES maps it to, and this item
                        // neither unlocks nor resends the record.
                        ResponseCode.DUPLICATED_VALUES,
                        ResponseCode.TOO_LONG_VALUES,
                        ResponseCode.TOO_MANY_EXISTING_RECORDS,
                        -> collection.markRecord(
                            recordId,
                            RecordError(
                                code = CODES[error.errorResponse.code]!!,
                                jsonObject = error.errorResponse.error,
                            )
                        )
                        // The server's current record is read from params.record. Update and
                        // delete conflicts each go to their own collection call, while an insert
                        // gets no conflict handling here.
                        ResponseCode.HASH_NOT_MATCH -> {
                            // Modification rejected.
                            try {
                                val record = RemoteRecord(
                                    error.errorResponse.error
                                        .getJSONObject("params")
                                        .getJSONObject("record")
                                )
                                when {
                                    type == ModificationType.UPDATE -> collection.updateConflictedRemoteRecord(record)
                                    type == ModificationType.DELETE -> collection.deleteConflictedRemoteRecord(record)
                                    else -> Unit
                                }
                            } catch (e: Exception) {
                                // If server doesn't respond with record or with a broken/illegal record, just ignore
                                Log.d("RECORD", "Received a broken record from the server. Ignoring: ${e.message}")
                                // A missing or unreadable record leaves the conflict unresolved,
                                // so the lock is released and the record can be retried.
                                collection.unlockLocalRecord(recordId)
                            }
                        }
                        // Reads the server's record from the same params.record path and applies
                        // it only when this item sent an insert.
                        ResponseCode.DUPLICATED_RECORD -> {
                            // Insert rejected
                            try {
                                val record = RemoteRecord(
                                    error.errorResponse.error
                                        .getJSONObject("params")
                                        .getJSONObject("record")
                                )
                                if (type == ModificationType.INSERT) {
                                    collection.insertDuplicatedRemoteRecord(record)
                                }
                            } catch (e: Exception) {
                                Log.d("RECORD", "Received a broken record from the server. Ignoring: ${e.message}")
                                collection.unlockLocalRecord(recordId)
                            }
                        }
                        else -> {
                            // Any other response code is stored as OTHER together with the raw
                            // error JSON.
                            collection.markRecord(
                                recordId,
                                RecordError(
                                    code = RecordError.Code.OTHER,
                                    jsonObject = error.errorResponse.error,
                                ),
                            )
                        }
                    }
                } else {
                    // Unexpected error: unlock and rethrow
                    collection.unlockLocalRecord(recordId)
                    // Any other error unlocks the record before propagating, so the lock is not
                    // left held and the record is sent again.
                    throw error
                }
            }
        }
        // This item never produces a follow-up, so the synchronizer just dequeues it unless an
        // exception escaped.
        return null
    }

    /**
     * RecordSynchronizer.stop calls this while the item is in flight, so the lock from
     * createWithResolver is released even though no reply will be processed.
     */
    override fun cancelWithResolver(resolver: RecordSyncItemResolver) {
        resolver.collection.unlockLocalRecord(recordId)
    }

    companion object {
        /**
         * Holds exactly the three codes of the first markRecord branch, which is why the lookup
         * there can use !!.
         */
        private val CODES = mapOf(
            ResponseCode.DUPLICATED_VALUES to RecordError.Code.DUPLICATED_VALUES,
            ResponseCode.TOO_LONG_VALUES to RecordError.Code.TOO_LONG_VALUES,
            ResponseCode.TOO_MANY_EXISTING_RECORDS to RecordError.Code.TOO_MANY_EXISTING_RECORDS,
        )
    }
}
