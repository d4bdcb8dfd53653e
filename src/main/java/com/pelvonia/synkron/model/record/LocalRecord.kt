/*
 * Models a record changed on this device as an immutable snapshot. Each change produces a new
 * instance through its own secondary constructor, which copies the fields of a prior record and
 * overrides only what that change touches. Creating, editing and deleting stamp a fresh
 * LocalRevision, while attaching a base revision, a conflicting remote record or an error keeps
 * the existing one. The JSON constructor and the jsonObject getter form a round trip over the same
 * field keys.
 */
package com.pelvonia.synkron.model.record

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.DateProvider
import com.pelvonia.synkron.util.getDate
import com.pelvonia.synkron.util.getDateOrNull
import com.pelvonia.synkron.util.getGlobalId
import com.pelvonia.synkron.util.iso8601String
import com.pelvonia.synkron.util.getLocalIdOrNull
import com.pelvonia.synkron.util.getRecordErrorOrNull
import com.pelvonia.synkron.util.getRemoteRecordOrNull
import com.pelvonia.synkron.util.getRemoteRevisionOrNull
import com.pelvonia.synkron.util.getUser
import com.pelvonia.synkron.util.getUserOrNull

import java.util.Date
import java.util.Objects

import org.json.JSONObject

class LocalRecord: Record {
    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_CREATED_AT = "createdAt"
        private const val FIELD_UPDATED_AT = "updatedAt"
        private const val FIELD_CREATED_BY = "createdBy"
        private const val FIELD_UPDATED_BY = "updatedBy"
        private const val FIELD_VALUES = "values"
        private const val FIELD_REVISION = "revision"
        private const val FIELD_DELETED_BY = "deletedBy"
        private const val FIELD_DELETED_AT = "deletedAt"
        private const val FIELD_PRIMARY_ROLE_ID = "primaryRoleId"
        private const val FIELD_SECONDARY_ROLE_ID = "secondaryRoleId"
        private const val FIELD_BASE_REVISION = "baseRevision"
        private const val FIELD_CONFLICTED_RECORD = "conflictedRecord"
        private const val FIELD_ERROR = "error"

        /**
         * Picks the remote revision an edit builds on. A LocalRecord passes its own base along, so
         * repeated local edits keep the same base; a RemoteRecord supplies its remoteRevision; any
         * other Record gives null.
         */
        private fun baseRevision(record: Record): RemoteRevision? {
            return when(record) {
                is LocalRecord -> record.baseRevision
                is RemoteRecord -> record.remoteRevision
                else -> null
            }
        }
    }

    override val local = true
    override val id: GlobalId
    override val createdAt: Date
    override val updatedAt: Date
    override val deletedAt: Date?
    override val createdBy: User
    override val updatedBy: User
    override val deletedBy: User?
    override val primaryRoleId: LocalId?
    override val secondaryRoleId: LocalId?
    override val values: Values
    override val conflictedRecord: RemoteRecord?
    override val error: RecordError?
    val baseRevision: RemoteRevision?
    val localRevision: LocalRevision
    /**
     * Always the same object as localRevision, since every constructor assigns it last from
     * localRevision.
     */
    override val revision: Revision

    /**
     * A record with deletedAt set reads as not deleted while conflictedRecord is present, which
     * the conflict constructor produces because it copies deletedAt.
     */
    override val deleted: Boolean 
        get() = deletedAt != null && conflictedRecord == null

    /**
     * Required keys are id, createdAt, updatedAt, createdBy, updatedBy, values and revision; the
     * others may be absent and become null. Any exception thrown while reading, such as one from a
     * missing key, is replaced by a ParseException built from the whole JSON object.
     */
    constructor(jsonObject: JSONObject) {
        try {
            id = jsonObject.getGlobalId(FIELD_ID)
            createdAt = jsonObject.getDate(FIELD_CREATED_AT)
            updatedAt = jsonObject.getDate(FIELD_UPDATED_AT)
            createdBy = jsonObject.getUser(FIELD_CREATED_BY)
            updatedBy = jsonObject.getUser(FIELD_UPDATED_BY)
            values = Values(jsonObject.getJSONObject(FIELD_VALUES))
            // The revision is stored only as its date, so the LocalRevision is rebuilt from that
            // date rather than from the clock.
            localRevision = LocalRevision(date = jsonObject.getDate(FIELD_REVISION))
            deletedBy = jsonObject.getUserOrNull(FIELD_DELETED_BY)
            deletedAt = jsonObject.getDateOrNull(FIELD_DELETED_AT)
            primaryRoleId = jsonObject.getLocalIdOrNull(FIELD_PRIMARY_ROLE_ID)
            secondaryRoleId = jsonObject.getLocalIdOrNull(FIELD_SECONDARY_ROLE_ID)
            baseRevision = jsonObject.getRemoteRevisionOrNull(FIELD_BASE_REVISION)
            conflictedRecord = jsonObject.getRemoteRecordOrNull(FIELD_CONFLICTED_RECORD)
            error = jsonObject.getRecordErrorOrNull(FIELD_ERROR)
            revision = localRevision
        } catch (e: Exception) {
            throw ParseException(jsonObject)
        }
    }

    /**
     * Builds a new record. One clock read supplies both createdAt and updatedAt, the id is
     * generated with the prefix "r", both role ids come from the creator, and a copy of the values
     * is stored instead of the caller's object.
     */
    constructor(createdBy: AuthenticatedUser, values: Values, currentDate: () -> Date = DateProvider.date) {
        val date = currentDate()
        id = GlobalId.generate(prefix = "r")
        createdAt = date
        updatedAt = createdAt
        deletedAt = null
        this.createdBy = createdBy
        updatedBy = createdBy
        deletedBy = null
        primaryRoleId = createdBy.primaryRoleId
        secondaryRoleId = createdBy.secondaryRoleId
        this.values = values.copy()
        conflictedRecord = null
        error = null
        baseRevision = null
        // LocalRevision() takes its date from DateProvider.date, not from currentDate, so an
        // injected clock does not set the revision date.
        localRevision = LocalRevision()
        revision = localRevision
    }

    /**
     * Produces an edit of any Record. Identity, creation data and role ids come from the base;
     * updatedAt and updatedBy are new; deletion, conflict and error are cleared. For example,
     * editing a RemoteRecord sets the base to its remoteRevision, and editing that result again
     * keeps the same base.
     */
    constructor(baseRecord: Record, updatedBy: AuthenticatedUser, values: Values, currentDate: () -> Date = DateProvider.date) {
        id = baseRecord.id
        createdAt = baseRecord.createdAt
        updatedAt = currentDate()
        deletedAt = null
        createdBy = baseRecord.createdBy
        this.updatedBy = updatedBy
        deletedBy = null
        primaryRoleId = baseRecord.primaryRoleId
        secondaryRoleId = baseRecord.secondaryRoleId
        this.values = values.copy()
        localRevision = LocalRevision()
        conflictedRecord = null
        error = null
        baseRevision = baseRevision(baseRecord)
        revision = localRevision
    }

    /**
     * Produces a deletion of the base record. Values become an empty Values, updatedAt and
     * updatedBy stay as in the base, and only deletedAt and deletedBy are new.
     */
    constructor(baseRecord: Record, deletedBy: AuthenticatedUser, currentDate: () -> Date = DateProvider.date) {
        id = baseRecord.id
        createdAt = baseRecord.createdAt
        updatedAt = baseRecord.updatedAt
        deletedAt = currentDate()
        createdBy = baseRecord.createdBy
        updatedBy = baseRecord.updatedBy
        this.deletedBy = deletedBy
        primaryRoleId = baseRecord.primaryRoleId
        secondaryRoleId = baseRecord.secondaryRoleId
        values = Values()
        localRevision = LocalRevision()
        conflictedRecord = null
        error = null
        baseRevision = baseRevision(baseRecord)
        revision = localRevision
    }

    /**
     * Replaces the base revision and keeps the local revision and every data field. The values
     * object is shared with the source rather than copied, and any conflict or error is cleared.
     */
    constructor(localRecord: LocalRecord, baseRevision: RemoteRevision) {
        id = localRecord.id
        createdAt = localRecord.createdAt
        updatedAt = localRecord.updatedAt
        deletedAt = localRecord.deletedAt
        createdBy = localRecord.createdBy
        updatedBy = localRecord.updatedBy
        deletedBy = localRecord.deletedBy
        primaryRoleId = localRecord.primaryRoleId
        secondaryRoleId = localRecord.secondaryRoleId
        values = localRecord.values
        localRevision = localRecord.localRevision
        conflictedRecord = null
        error = null
        this.baseRevision = baseRevision
        revision = localRevision
    }

    /**
     * Attaches the conflicting remote record and keeps the source's error, base revision and local
     * revision.
     */
    constructor(localRecord: LocalRecord, conflictedWithRemoteRecord: RemoteRecord) {
        id = localRecord.id
        createdAt = localRecord.createdAt
        updatedAt = localRecord.updatedAt
        deletedAt = localRecord.deletedAt
        createdBy = localRecord.createdBy
        updatedBy = localRecord.updatedBy
        deletedBy = localRecord.deletedBy
        primaryRoleId = localRecord.primaryRoleId
        secondaryRoleId = localRecord.secondaryRoleId
        values = localRecord.values
        localRevision = localRecord.localRevision
        conflictedRecord = conflictedWithRemoteRecord
        error = localRecord.error
        baseRevision = localRecord.baseRevision
        revision = localRevision
    }

    /**
     * Attaches an error, which replaces any earlier one, and clears any conflicted record while
     * keeping the base and local revisions.
     */
    constructor(localRecord: LocalRecord, error: RecordError) {
        id = localRecord.id
        createdAt = localRecord.createdAt
        updatedAt = localRecord.updatedAt
        deletedAt = localRecord.deletedAt
        createdBy = localRecord.createdBy
        updatedBy = localRecord.updatedBy
        deletedBy = localRecord.deletedBy
        primaryRoleId = localRecord.primaryRoleId
        secondaryRoleId = localRecord.secondaryRoleId
        values = localRecord.values
        localRevision = localRecord.localRevision
        conflictedRecord = null
        this.error = error
        baseRevision = localRecord.baseRevision
        revision = localRevision
    }

    /**
     * Each nullable field is written only when present, which matches the OrNull readers in the
     * JSON constructor.
     */
    override val jsonObject: JSONObject
        get() {
            val json = JSONObject()
            json.put(FIELD_ID, id.jsonValue)
            json.put(FIELD_CREATED_AT, createdAt.iso8601String)
            json.put(FIELD_UPDATED_AT, updatedAt.iso8601String)
            json.put(FIELD_CREATED_BY, createdBy.jsonObject)
            json.put(FIELD_UPDATED_BY, updatedBy.jsonObject)
            json.put(FIELD_VALUES, values.jsonObject)
            json.put(FIELD_REVISION, localRevision.date.iso8601String)
            deletedAt?.let { json.put(FIELD_DELETED_AT, it.iso8601String) }
            deletedBy?.let { json.put(FIELD_DELETED_BY, it.jsonObject) }
            primaryRoleId?.let { json.put(FIELD_PRIMARY_ROLE_ID, it.jsonValue) }
            secondaryRoleId?.let { json.put(FIELD_SECONDARY_ROLE_ID, it.jsonValue) }
            // Only the base revision's recordHash is written, under the key the JSON constructor
            // reads the base revision from.
            baseRevision?.let { json.put(FIELD_BASE_REVISION, it.recordHash) }
            conflictedRecord?.let { json.put(FIELD_CONFLICTED_RECORD, it.jsonObject) }
            error?.let { json.put(FIELD_ERROR, it.jsonObject) }
            return json
        }

    override val createdAtISO8601: String
        get() {
            return createdAt.iso8601String
        }

    override val updatedAtISO8601: String
        get() {
            return updatedAt.iso8601String
        }

    /**
     * Compares against any Record, not only another LocalRecord, and compares dates by their ISO
     * 8601 strings. Revisions, conflictedRecord, error and local are left out. For example, a
     * LocalRecord and a RemoteRecord with the same id, dates, users, roles and values are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is Record) {
            false
        } else {
            id == other.id
            && createdAt.iso8601String == other.createdAt.iso8601String
            && updatedAt.iso8601String == other.updatedAt.iso8601String
            && deletedAt?.iso8601String == other.deletedAt?.iso8601String
            && createdBy == other.createdBy
            && updatedBy == other.updatedBy
            && deletedBy == other.deletedBy
            && primaryRoleId == other.primaryRoleId
            && secondaryRoleId == other.secondaryRoleId
            && values == other.values
        }
    }

    /**
     * The id is not hashed, but every hashed field is also compared in equals, so equal records
     * still get equal hash codes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            createdAt.iso8601String,
            updatedAt.iso8601String,
            deletedAt?.iso8601String,
            createdBy,
            updatedBy,
            deletedBy,
            primaryRoleId,
            secondaryRoleId,
            values
        )
    }
}
