/*
 * Turns a server JSON object into a read-only record. The init block reads the required keys with
 * throwing getters and the optional keys with null-returning helpers, and rethrows any
 * JSONException as ParseException. Dates are held as LazyDate wrappers, and the public date
 * properties are lazy delegates over them. The jsonObject getter writes the data back under the
 * same keys that init reads. Error and conflict are always null and local is always false.
 */
package com.pelvonia.synkron.model.record

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.LazyDate
import com.pelvonia.synkron.util.getLocalIdOrNull
import com.pelvonia.synkron.util.getStringOrNull
import com.pelvonia.synkron.util.getUser
import com.pelvonia.synkron.util.getUserOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a record stored on the server.
 *
 * @see [LocalRecord]
 *
 * @constructor Parses the specified JSON object.
 *
 * @param jsonObject A JSON representation of the record.
 */
class RemoteRecord
    constructor(
        jsonObject: JSONObject
) : Record {
    override val id: GlobalId
    override val createdBy: User
    override val updatedBy: User
    override val deletedBy: User?
    override val values: Values
    // A record parsed from the server never carries an error, so this getter ignores the input.
    override val error: RecordError?
        get() = null
    override val local: Boolean
        get() = false
    override val primaryRoleId: LocalId?
    override val secondaryRoleId: LocalId?
    override val conflictedRecord: RemoteRecord?
        get() = null

    // Built from the hash key; revision exposes this same object as the Revision interface.
    val remoteRevision: RemoteRevision
    val originalRevisions: List<RemoteRevision>

    // Like the three dates below, this is evaluated once on first read, after init has assigned
    // the LazyDate it reads.
    val timestamp by lazy { lazyTimestamp.date }

    override val createdAt by lazy { lazyCreatedAt.date }
    override val updatedAt by lazy { lazyUpdatedAt.date }
    override val deletedAt by lazy { lazyDeletedAt?.date }

    // Returns the stored string form straight from the LazyDate, without touching the lazy
    // createdAt property.
    override val createdAtISO8601: String
        get() = lazyCreatedAt.iso8601String
    override val updatedAtISO8601: String
        get() = lazyUpdatedAt.iso8601String

    override val revision: Revision
        get() = remoteRevision

    // Reading this forces the lazy deletedAt delegate; it is true only when the JSON had a
    // deletedAt string.
    override val deleted: Boolean
        get() = deletedAt != null

    override val jsonObject: JSONObject
        get() = JSONObject(
            mapOf(
                FIELD_ID to id.jsonValue,
                FIELD_CREATED_AT to lazyCreatedAt.iso8601String,
                FIELD_UPDATED_AT to lazyUpdatedAt.iso8601String,
                FIELD_CREATED_BY to createdBy.jsonObject,
                FIELD_UPDATED_BY to updatedBy.jsonObject,
                FIELD_VALUES to values.jsonObject,
                FIELD_HASH to remoteRevision.recordHash,
                FIELD_TIMESTAMP to lazyTimestamp.iso8601String
            )
        ).also {
            // Optional keys are written only when present, but originalHashes is always written,
            // even as an empty array.
            lazyDeletedAt?.let { date -> it.put(FIELD_DELETED_AT, date.iso8601String) }
            deletedBy?.let { user -> it.put(FIELD_DELETED_BY, user.jsonObject) }
            primaryRoleId?.let { roleId -> it.put(FIELD_PRIMARY_ROLE_ID, roleId.jsonValue) }
            secondaryRoleId?.let { roleId -> it.put(FIELD_SECONDARY_ROLE_ID, roleId.jsonValue) }
            it.put(FIELD_ORIGINAL_HASHES, JSONArray(originalRevisions.map(RemoteRevision::recordHash)))
        }

    // These are declared after the lazy delegates that read them. That order is fine because a
    // lazy block runs only on first access, after init has assigned every field.
    private val lazyCreatedAt: LazyDate
    private val lazyUpdatedAt: LazyDate
    private val lazyDeletedAt: LazyDate?
    private val lazyTimestamp: LazyDate

    init {
        try {
            id = GlobalId(jsonObject.getString(FIELD_ID))
            lazyCreatedAt = LazyDate(jsonObject.getString(FIELD_CREATED_AT))
            lazyUpdatedAt = LazyDate(jsonObject.getString(FIELD_UPDATED_AT))
            // A missing deletedAt gives null here, so no LazyDate is made and the record counts as
            // not deleted.
            lazyDeletedAt = jsonObject.getStringOrNull(FIELD_DELETED_AT)?.let(::LazyDate)
            createdBy = jsonObject.getUser(FIELD_CREATED_BY)
            updatedBy = jsonObject.getUser(FIELD_UPDATED_BY)
            deletedBy = jsonObject.getUserOrNull(FIELD_DELETED_BY)
            values = Values(jsonObject.getJSONObject(FIELD_VALUES))
            remoteRevision = RemoteRevision(jsonObject.getString(FIELD_HASH))
            // If originalHashes is absent, the list is empty. If it holds ["a","b"], the list
            // holds RemoteRevision("a") and RemoteRevision("b"), in that order.
            originalRevisions =
                if (jsonObject.has(FIELD_ORIGINAL_HASHES)) {
                    val jsonValues = jsonObject.getJSONArray(FIELD_ORIGINAL_HASHES)
                    val values = mutableListOf<RemoteRevision>()

                    (0 until jsonValues.length())
                        .mapTo(values) {
                            // Each element must be a string. Any other element throws
                            // ClassCastException, which the catch below does not convert.
                            RemoteRevision(jsonValues[it] as String)
                        }

                    values
                } else emptyList()
            lazyTimestamp = LazyDate(jsonObject.getString(FIELD_TIMESTAMP))
            primaryRoleId = jsonObject.getLocalIdOrNull(FIELD_PRIMARY_ROLE_ID)
            secondaryRoleId = jsonObject.getLocalIdOrNull(FIELD_SECONDARY_ROLE_ID)
        } catch (exception: JSONException) {
            // A missing or mistyped required key, such as id, hash, timestamp or values, ends up
            // here. The original exception is not attached.
            throw ParseException()
        }
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_CREATED_AT = "createdAt"
        private const val FIELD_UPDATED_AT = "updatedAt"
        private const val FIELD_DELETED_AT = "deletedAt"
        private const val FIELD_CREATED_BY = "createdBy"
        private const val FIELD_UPDATED_BY = "updatedBy"
        private const val FIELD_DELETED_BY = "deletedBy"
        private const val FIELD_PRIMARY_ROLE_ID = "primaryRoleId"
        private const val FIELD_SECONDARY_ROLE_ID = "secondaryRoleId"
        private const val FIELD_VALUES = "values"
        private const val FIELD_HASH = "hash"
        private const val FIELD_ORIGINAL_HASHES = "originalHashes"
        private const val FIELD_TIMESTAMP = "timestamp"
    }
}
