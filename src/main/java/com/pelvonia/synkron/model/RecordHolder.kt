/*
 * Tracks one record's sync state as up to three versions: a pending local edit, a locked copy of
 * it while it is being sent, and the last known remote version. A sender takes the pending edit
 * with lockLocalRecord, then reports the outcome through one unlock method, which also settles any
 * edit made meanwhile.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.record.RemoteRecord
import org.json.JSONObject

internal class RecordHolder {

    companion object {
        private val FIELD_LOCAL = "local"
        private val FIELD_REMOTE = "remote"
    }

    var localRecord: LocalRecord? = null
        private set
    var lockedRecord: LocalRecord? = null
        private set
    var remoteRecord: RemoteRecord? = null
        private set

    @Throws(ParseException::class)
    constructor(jsonObject: JSONObject) {
        try {
            if (jsonObject.has(FIELD_LOCAL)) {
                val jLocalRecord = jsonObject.getJSONObject(FIELD_LOCAL)
                localRecord = LocalRecord(jLocalRecord)
            }
            if (jsonObject.has(FIELD_REMOTE)) {
                val jRemoteRecord = jsonObject.getJSONObject(FIELD_REMOTE)
                remoteRecord = RemoteRecord(jRemoteRecord)
            }
        } catch (e: Exception) {
            throw ParseException(jsonObject)
        }

    }

    constructor(localRecord: LocalRecord) {
        this.localRecord = localRecord
    }

    constructor(remoteRecord: RemoteRecord) {
        this.remoteRecord = remoteRecord
    }

    /**
     * Local wins over locked, so a holder saved mid-send reloads with the locked edit as a plain
     * pending one.
     */
    val jsonObject: JSONObject
        get() {
            val jsonObject = JSONObject()
            val localRecord = this.localRecord ?: lockedRecord
            if (localRecord != null) {
                jsonObject.put(FIELD_LOCAL, localRecord.jsonObject)
            }
            if (remoteRecord != null) {
                jsonObject.put(FIELD_REMOTE, remoteRecord!!.jsonObject)
            }
            return jsonObject
        }

    /**
     * Prefers pending, then locked, then remote; with none of them it throws NullPointerException.
     */
    val record: Record
        get() {
            return localRecord ?: lockedRecord ?: remoteRecord!!
        }

    /**
     * Edits carrying a conflict or an error are not locked, and null is returned then and when
     * nothing is pending. Clearing localRecord lets later edits show as new.
     */
    fun lockLocalRecord(): LocalRecord? {
        if (localRecord != null && localRecord?.conflictedRecord == null && localRecord?.error == null) {
            lockedRecord = localRecord
            val localRecord = lockedRecord
            this.localRecord = null
            return localRecord
        }

        return null
    }

    fun unlockLocalRecord() {
        // If a new local edit appeared while locked, it is kept and the lock is cleared; otherwise
        // the locked edit becomes pending again.
        if (localRecord == null) {
            localRecord = lockedRecord
        }
        lockedRecord = null
    }

    /**
     * The locked edit is accepted and dropped, and a newer edit is rebuilt on the new remote
     * revision.
     */
    fun unlockLocalRecordWithRemoteRecord(remoteRecord: RemoteRecord) {
        if (localRecord != null) {
            localRecord = LocalRecord(localRecord!!, remoteRecord.remoteRevision)
        }
        this.remoteRecord = remoteRecord
        lockedRecord = null
    }

    /**
     * Needs a lock. A locked edit whose createdAt equals its updatedAt, with nothing newer, is
     * accepted outright. Otherwise a locked edit that is not equal to the remote becomes a
     * conflict, and an equal one is accepted.
     */
    fun unlockLocalRecordWithDuplicatedRemoteRecord(remoteRecord: RemoteRecord) {
        if (localRecord == null && lockedRecord!!.createdAt == lockedRecord!!.updatedAt) {
            unlockLocalRecordWithRemoteRecord(remoteRecord)
            return
        }
        if (!lockedRecord!!.equals(remoteRecord)) {
            unlockLocalRecordWithConflictedRemoteRecord(remoteRecord)
            return
        }
        unlockLocalRecordWithRemoteRecord(remoteRecord)
    }

    fun unlockLocalRecordWithConflictedRemoteRecord(remoteRecord: RemoteRecord) {
        if (localRecord != null) {
            localRecord = LocalRecord(localRecord!!, remoteRecord)
        } else {
            localRecord = LocalRecord(lockedRecord!!, remoteRecord)
        }
        this.remoteRecord = remoteRecord
        lockedRecord = null
    }

    /**
     * Only when there is no newer edit does the locked edit return carrying the error. Otherwise
     * the newer edit stays unmarked and the locked one is lost.
     */
    fun unlockLocalRecordWithError(error: RecordError) {
        if (localRecord == null) {
            localRecord = LocalRecord(lockedRecord!!, error)
        }
        lockedRecord = null
    }

    fun updateLocalRecord(localRecord: LocalRecord) {
        this.localRecord = localRecord
    }

    fun discardRecordWithError() {
        localRecord = null
    }

    fun discardConflictedRecord() {
        localRecord = null
    }

    fun resolveConflictedRecord(localRecord: LocalRecord) {
        assert(localRecord.baseRevision == null || localRecord.baseRevision == remoteRecord?.remoteRevision)
        this.localRecord = localRecord
    }

    /**
     * A pending edit whose createdAt equals its updatedAt, or that equals the incoming record, is
     * dropped. One whose base revision is among the remote's original revisions moves onto the new
     * revision, and any other becomes a conflict. The lock is untouched.
     */
    fun importRemoteRecord(remoteRecord: RemoteRecord) {
        if (localRecord != null) {
            if (localRecord!!.createdAt == localRecord!!.updatedAt || localRecord!!.equals(remoteRecord)) {
                localRecord = null
            } else {
                if (localRecord!!.baseRevision != null && remoteRecord.originalRevisions.contains(localRecord!!.baseRevision!!)) {
                    localRecord = LocalRecord(localRecord!!, remoteRecord.remoteRevision)
                } else {
                    localRecord = LocalRecord(localRecord!!, remoteRecord)
                }

            }
        }
        this.remoteRecord = remoteRecord
    }

}
