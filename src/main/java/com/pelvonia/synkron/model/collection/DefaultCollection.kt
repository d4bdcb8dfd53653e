/*
 * Keeps one collection's records and attachments in a SQLite database inside the data directory,
 * with attachment files in the data or cache directory and PNG thumbnails in the cache. Callers
 * edit records through the insert, update, delete and resolve methods, and a synchronizer feeds
 * remote records and attachments back through the import, insert, update, delete and mark methods.
 * Record edits change a RecordHolder in memory and then persist it through recordHolders (insert,
 * update, upsert or remove). onRecordChanged and onAttachmentChanged then update the
 * RecordsCounter and post notifications on NotificationCenter.defaultCenter. Attachment files are
 * written before their rows are inserted, and they are deleted once the remaining values stop
 * referencing them.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.util.Notification
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Range
import com.pelvonia.synkron.database.Database
import com.pelvonia.synkron.exceptions.DatabaseException
import com.pelvonia.synkron.model.Attachment
import com.pelvonia.synkron.model.AttachmentError
import com.pelvonia.synkron.model.Attachments
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.BoundQuery
import com.pelvonia.synkron.model.CollectionDef
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalAttachment
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.RecordHolders
import com.pelvonia.synkron.model.RecordPermissions
import com.pelvonia.synkron.model.RecordStatus
import com.pelvonia.synkron.model.RecordsCounter
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.SQLBoundQuery
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.TimestampMarker
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.record.RecordError
import com.pelvonia.synkron.model.record.RemoteRecord
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.AttachmentValueType
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.getDateFromISO8601String
import com.pelvonia.synkron.util.getTimeIntervalSinceNow
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TreeSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * posted when local record is changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_RECORD
    get() = Notification.Name("COLLECTION_CHANGE_RECORD")

/**
 * posted when values of remote record should be left
 */
val Notification.Name.Companion.COLLECTION_KEEP_REMOTE_RECORD
    get() = Notification.Name("COLLECTION_KEEP_REMOTE_RECORD")

/**
 * posted if there is no remote records for importing
 */
val Notification.Name.Companion.COLLECTION_NO_REMOTE_RECORDS_IMPORTED
    get() = Notification.Name("COLLECTION_NO_REMOTE_RECORDS_IMPORTED")

/**
 * posted when a thumbnail is changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_THUMBNAIL
    get() = Notification.Name("COLLECTION_CHANGE_THUMBNAIL")

/**
 * posted when synchronizer marked records as invalidated and it's necessary to repull records
 */
val Notification.Name.Companion.COLLECTION_INVALIDATE_RECORDS
    get() = Notification.Name("COLLECTION_INVALIDATE_RECORDS")

/**
 * posted when synchronizer downloads attachment for the record
 */
val Notification.Name.Companion.COLLECTION_DOWNLOAD_ATTACHMENT
    get() = Notification.Name("COLLECTION_DOWNLOAD_ATTACHMENT")

/**
 * posted when synchronizer fails to download attachment
 */
val Notification.Name.Companion.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT
    get() = Notification.Name("COLLECTION_FAIL_DOWNLOADING_ATTACHMENT")

/**
 * posted when synchronizer uploads attachment for the record
 */
val Notification.Name.Companion.COLLECTION_UPLOAD_ATTACHMENT
    get() = Notification.Name("COLLECTION_UPLOAD_ATTACHMENT")

/**
 * posted when count of local records was changed
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT
    get() = Notification.Name("COLLECTION_CHANGE_LOCAL_RECORDS_COUNT")

/**
 * posted when some attachment was saved in local storage
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_ATTACHMENT
    get() = Notification.Name("COLLECTION_CHANGE_ATTACHMENT_REQUESTED")

/**
 * posted when some record was changed in local storage
 */
val Notification.Name.Companion.COLLECTION_CHANGE_LOCAL_RECORD
    get() = Notification.Name("COLLECTION_CHANGE_LOCAL_RECORD")

/**
 * posted if local storage requests a thumbnail which is not present in the cache atm
 */
val Notification.Name.Companion.COLLECTION_THUMBNAIL_REQUESTED
    get() = Notification.Name("COLLECTION_THUMBNAIL_REQUESTED")

/**
 * posted if local storage requests an attachment which is not present in the cache atm
 */
val Notification.Name.Companion.COLLECTION_ATTACHMENT_REQUESTED
    get() = Notification.Name("COLLECTION_ATTACHMENT_REQUESTED")

/**
 * user info keys
 */
val Notification.ParamKey.Companion.COLLECTION_OLD_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_OLD_RECORD_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_NEW_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_NEW_RECORD_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ATTACHMENT_ID_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_ATTACHMENT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ATTACHMENT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_ERROR_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_ERROR_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_TOKEN_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_TOKEN_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_LOCAL_RECORD_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_LOCAL_RECORD_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_IMMEDIATE_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_IMMEDIATE_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY")

val Notification.ParamKey.Companion.COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY
    get() = Notification.ParamKey("COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY")

/**
 * Construction has side effects: it creates the data and cache directories, opens the database,
 * may purge all stored data, and rewrites user.json. It can therefore throw DatabaseException, and
 * each instance should be paired with a dispose call, which closes the database. The version is
 * passed to RecordHolders together with the collection definition.
 */
class DefaultCollection constructor(
        private val collectionDef: CollectionDef,
        private val user: AuthenticatedUser,
        version: Int,
        dataDirectoryURL: String,
        cacheDirectoryURL: String,
        databaseFactory: () -> Database
) : Collection, RecordsCounter.Delegate {

    // Convenience constructor that supplies DefaultDatabaseFactory as the database factory; the
    // primary constructor takes the factory as a parameter.
    constructor(
            collectionDef: CollectionDef,
            user: AuthenticatedUser,
            version: Int,
            dataDirectoryURL: String,
            cacheDirectoryURL: String
    ) : this(collectionDef, user, version, dataDirectoryURL, cacheDirectoryURL, DefaultDatabaseFactory)

    // Holds the SQLite file, user.json and the files of attachments whose local flag is set.
    // cacheDirectory holds non-local attachment files and every thumbnail.
    private val dataDirectory : File
    private val cacheDirectory : File

    // IO-dispatcher scope, used only by generateThumbnails to move thumbnail work off the caller's
    // thread.
    private val scope : CoroutineScope

    // Receives the old and new value on every onRecordChanged and onAttachmentChanged call. Its
    // delegate is this collection, which turns count changes into
    // COLLECTION_CHANGE_LOCAL_RECORDS_COUNT notifications.
    override val recordsCounter : RecordsCounter

    // recordHolders and attachments below are both built on this one Database instance.
    private val database : Database
    private val recordHolders : RecordHolders
    private val attachments : Attachments

    init {
        this.dataDirectory = File(dataDirectoryURL)
        this.cacheDirectory = File(cacheDirectoryURL)

        scope = CoroutineScope(Dispatchers.IO)

        recordsCounter = RecordsCounter()

        // Directories are created before the database is opened because the SQLite file lives
        // inside dataDirectory.
        if (!this.dataDirectory.exists()) {
            this.dataDirectory.mkdirs()
        }

        if (!this.cacheDirectory.exists()) {
            this.cacheDirectory.mkdirs()
        }

        val databaseURL = File(dataDirectory, "collection.sqlite")
        this.database = databaseFactory()
        // A failed open aborts construction before any purge or user write happens.
        if (!this.database.open(databaseURL.absolutePath)) {
            throw DatabaseException()
        }

        this.recordHolders = RecordHolders(database, collectionDef, version)
        this.attachments = Attachments(database)

        // A full purge wipes all records, attachments and their files. It runs when RecordHolders
        // reports it is needed, or when shouldPurge finds an expired timestamp marker or a saved
        // user with different privileges. Otherwise only purgeRemoteDeletedRecords runs.
        if (recordHolders.shouldPurge || this.shouldPurge()) {
            purge()
        } else {
            recordHolders.purgeRemoteDeletedRecords()
        }

        // saveUser must run after shouldPurge, which compares the current user against the
        // previously saved user.json; writing first would make that comparison see the current
        // user. A failed write is only printed, so the collection still opens.
        try {
            saveUser(user)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The delegate is set before the initial count, but shouldNotify = false keeps that first
        // count from posting a change notification.
        recordsCounter.delegate = this
        recordsCounter.updateCount(recordHolders, attachments, shouldNotify = false)
    }

    override fun dispose() {
        database.close()
    }

    override val id : LocalId
        get() = collectionDef.id

    override fun count() : Long {
        return recordHolders.count()
    }

    // The cast requires any non-null BoundQuery to be a SQLBoundQuery; any other implementation
    // throws ClassCastException here.
    override fun liveCount(boundQuery: BoundQuery?) : Int {
        boundQuery as SQLBoundQuery?
        return recordHolders.liveCount(boundQuery)
    }

    // Same cast as in liveCount, without the null case: a bound query that is not a SQLBoundQuery
    // throws ClassCastException.
    override fun hasLiveRecord(id: GlobalId, boundQuery: BoundQuery) : Boolean {
        boundQuery as SQLBoundQuery
        return recordHolders.hasLiveRecordHolder(id, query = boundQuery)
    }

    override fun view(sortAttribute: SortAttribute, query: Query?) : CollectionView {
        return CollectionView(this, sortAttribute, query)
    }

    // Null when no holder exists for the id.
    override fun record(recordId: GlobalId) : Record? {
        val recordHolder = recordHolders.recordHolder(recordId)
        return recordHolder?.record
    }

    override fun bindQuery(query: Query) : BoundQuery? {
        return recordHolders.bindQuery(query, user)
    }

    // boundQuery must be a SQLBoundQuery or null, as in liveCount.
    override fun liveRecords(range: Range<Int>, sortAttribute: SortAttribute, boundQuery: BoundQuery?) : List<Record> {
        boundQuery as SQLBoundQuery?
        val recordHolders = this.recordHolders.liveRecordHolders(range, sortAttribute, boundQuery)
        return recordHolders.map { it.record }
    }

    // Attachment values that carry content are saved to disk and replaced by the references
    // returned from insertAttachments before the LocalRecord is built. The counter sees a pure
    // addition (old = null). COLLECTION_CHANGE_LOCAL_RECORD is posted after
    // COLLECTION_CHANGE_RECORD.
    override fun insertRecord(values: Values): Record {
        val newValues = insertAttachments(values)
        val localRecord = LocalRecord(user, newValues)
        val recordHolder = RecordHolder(localRecord)
        recordHolders.insert(recordHolder)

        val newRecord : Record? = localRecord

        onRecordChanged(null, newRecord, setNeedsNotification = true)

        postChangeLocalRecordNotificationWithLocalRecord(localRecord)

        return localRecord
    }

    // Throws NotFound when no holder exists and Denied when the user lacks write permission. The
    // base (revertible) record is the holder's local record if present, else its locked record,
    // else its remote record. A local record in conflict refuses the update with Conflicted, and a
    // stale remote revision throws Modified. The new LocalRecord is built from that base plus the
    // saved values.
    @Throws(CollectionException::class)
    override fun updateRecord(record: Record, values: Values): Record {
        val recordHolder = recordHolders.recordHolder(record.id)
                ?: throw CollectionException(CollectionException.ErrorType.NotFound)

        checkPermission(record)

        val oldOptionalRecord = recordHolder.record
        val localRecord = recordHolder.localRecord
        val remoteRecord = recordHolder.remoteRecord
        val lockedRecord = recordHolder.lockedRecord

        val revertibleRecord : Record
        var needsNotification = false
        if (localRecord != null) {
            if (localRecord.conflictedRecord != null) {
                throw CollectionException(CollectionException.ErrorType.Conflicted)
            }
            // Revision equality with the local record is checked only by assert, which runs only
            // when assertions are enabled. The remote branch below checks with a thrown exception
            // instead.
            assert(record.revision == localRecord.revision)

            // True only when the holder has nothing but a local record. It later lets
            // removeAttachments delete local attachments the edit dropped; otherwise local
            // attachments are left alone.
            needsNotification = recordHolder.remoteRecord == null && recordHolder.lockedRecord == null
            revertibleRecord = localRecord
        } else if (lockedRecord != null) {
            assert(record.revision == lockedRecord.revision)
            revertibleRecord = lockedRecord
        } else {
            // With no local or locked record the holder must have a remote one, and !! throws
            // otherwise. A revision mismatch means the caller edited an outdated copy, and
            // Modified carries whether the remote record is deleted.
            if (record.revision != remoteRecord!!.revision) {
                throw CollectionException(CollectionException.ErrorType.Modified(remoteRecord.deleted))
            }
            revertibleRecord = remoteRecord
        }

        // Attachments are saved before the holder changes, so a failed save throws while the
        // record is still in its old state.
        val newValues = insertAttachments(values)

        val updatedLocalRecord = LocalRecord(revertibleRecord, user, newValues)
        updateRecordHolder(recordHolder) { it.updateLocalRecord(updatedLocalRecord) }
        // Deletes attachments the base record referenced but the caller's values do not. Example:
        // base {photo A}, new values {photo B} removes A's row, file and thumbnails and keeps B.
        // Local ones go only when needsNotification is true.
        removeAttachments(revertibleRecord.values, values, needsNotification)
        onRecordChanged(oldOptionalRecord, updatedLocalRecord, setNeedsNotification = true)

        postChangeLocalRecordNotificationWithLocalRecord(updatedLocalRecord)

        return updatedLocalRecord
    }

    // Uses the same lookup, permission and base-record rules as updateRecord. A holder with only a
    // local record is removed outright and null is returned. Otherwise a LocalRecord built from
    // the base without values is stored and returned.
    @Throws(CollectionException::class)
    override fun deleteRecord(record: Record): Record? {
        val recordHolder = recordHolders.recordHolder(record.id)
                ?: throw CollectionException(CollectionException.ErrorType.NotFound)

        checkPermission(record)

        val oldOptionalRecord = recordHolder.record
        val localRecord = recordHolder.localRecord
        val remoteRecord = recordHolder.remoteRecord
        val lockedRecord = recordHolder.lockedRecord

        val revertibleRecord : Record
        var needsNotification = false
        if (localRecord != null) {
            if (localRecord.conflictedRecord != null) {
                throw CollectionException(CollectionException.ErrorType.Conflicted)
            }
            assert(record.revision == localRecord.revision)

            needsNotification = recordHolder.remoteRecord == null && recordHolder.lockedRecord == null
            revertibleRecord = localRecord
        } else if (lockedRecord != null) {
            assert(record.revision == lockedRecord.revision)
            revertibleRecord = lockedRecord
        } else {
            if (record.revision != remoteRecord!!.revision) {
                throw CollectionException(CollectionException.ErrorType.Modified(remoteRecord.deleted))
            }
            revertibleRecord = remoteRecord
        }

        // The holder also has a remote or locked record, so a new local state is stored and only
        // non-local attachments are deleted.
        return if (!needsNotification) {
            val updatedLocalRecord = LocalRecord(revertibleRecord, user)
            updateRecordHolder(recordHolder) { it.updateLocalRecord(updatedLocalRecord) }
            removeAttachments(revertibleRecord.values, null, false)
            onRecordChanged(oldOptionalRecord, updatedLocalRecord, setNeedsNotification = true)

            postChangeLocalRecordNotificationWithLocalRecord(updatedLocalRecord)

            updatedLocalRecord
        } else {
            // Only a local record existed, so the whole holder and all of its attachments, local
            // ones included, are dropped, and the counter sees a removal (new = null).
            recordHolders.remove(oldOptionalRecord.id)
            removeAttachments(revertibleRecord.values, null, true)
            onRecordChanged(oldOptionalRecord, null, setNeedsNotification = true)

            null
        }
    }

    // Drops a local record that carries an error; the preconditions are checked only by assert.
    // Without a remote record the holder disappears and null is returned. Otherwise
    // discardRecordWithError leaves the holder's remaining record, whose attachments are kept,
    // while the old local record's other attachments, local ones included, are deleted.
    @Throws(CollectionException::class)
    override fun resolveRecordByDiscardingLocalRecord(record: Record): Record? {
        val recordHolder = recordHolders.recordHolder(record.id)
                ?: throw CollectionException(CollectionException.ErrorType.NotFound)

        assert(recordHolder.localRecord != null)
        // The !! throws NullPointerException even when assertions are off, so a holder without a
        // local record fails here.
        val oldLocalRecord = recordHolder.localRecord!!
        assert(oldLocalRecord.error != null)
        assert(oldLocalRecord.conflictedRecord == null)
        assert(record.revision == recordHolder.localRecord?.revision)

        if (recordHolder.remoteRecord == null) {
            recordHolders.remove(record.id)
            removeAttachments(oldLocalRecord.values, null, true)
            onRecordChanged(oldLocalRecord, null, setNeedsNotification = true)

            return null
        } else {
            updateRecordHolder(recordHolder) { it.discardRecordWithError() }
            val updatedRecord = recordHolder.record

            removeAttachments(oldLocalRecord.values, updatedRecord.values, true)
            onRecordChanged(oldLocalRecord, updatedRecord, setNeedsNotification = true)

            return updatedRecord
        }
    }

    // The block uses only the holder and discards its conflicted record. Unlike the other two
    // conflict resolutions, no permission check is made.
    @Throws(CollectionException::class)
    override fun resolveConflictByDiscardingLocalRecord(record: Record): Record {
        return resolveConflictedRecord(record) { recordHolder, _ ->
            recordHolder.discardConflictedRecord()
        }
    }

    // Builds a new LocalRecord on top of the remote record with the caller's values.
    // COLLECTION_CHANGE_LOCAL_RECORD is posted inside the block, so it goes out before the holder
    // is persisted and before COLLECTION_CHANGE_RECORD.
    @Throws(CollectionException::class)
    override fun resolveConflictByUpdatingRecord(record: Record, values: Values): Record {
        checkPermission(record)
        return resolveConflictedRecord(record) { recordHolder, _ ->
            val remoteRecord = recordHolder.remoteRecord!!
            val newLocalRecord = LocalRecord(remoteRecord, user, values)
            recordHolder.resolveConflictedRecord(newLocalRecord)
            postChangeLocalRecordNotificationWithLocalRecord(newLocalRecord)
        }
    }

    // Like resolveConflictByUpdatingRecord, but the new LocalRecord has no values: it uses the
    // same two-argument constructor that deleteRecord uses.
    @Throws(CollectionException::class)
    override fun resolveConflictByDeletingRecord(record: Record): Record {
        checkPermission(record)
        return resolveConflictedRecord(record) { recordHolder, _ ->
            val remoteRecord = recordHolder.remoteRecord!!
            val newLocalRecord = LocalRecord(remoteRecord, user)
            recordHolder.resolveConflictedRecord(newLocalRecord)
            postChangeLocalRecordNotificationWithLocalRecord(newLocalRecord)
        }
    }

    // Each attachment value whose stored attachment is local and has an error is removed from the
    // store and replaced by null; every other value is copied. Example: {photo: A with error,
    // file: B} becomes {photo: null, file: B}. The result goes through updateRecord, so permission
    // is checked again and the conflict and revision rules apply.
    @Throws(CollectionException::class)
    override fun resolveAttachmentErrorsByRemovingAttachments(record: Record): Record {
        checkPermission(record)

        val newValues = MutableValues()
        for ((key, value) in record.values.values.entries) {
            if (value is AttachmentValue) {
                val attachment = attachments.attachment(value.id)
                if (attachment != null && attachment.local && attachment.error != null) {
                    attachments.remove(attachment.id)
                    onAttachmentChanged(attachment, null, setNeedsNotification = true)

                    // The column is kept with a null value instead of being dropped from the new
                    // values.
                    newValues.setValue(null, key)
                    continue
                }
            }
            newValues.setValue(value, key)
        }

        return updateRecord(record, newValues)
    }

    // Clears the error on each failed local attachment and posts
    // COLLECTION_CHANGE_LOCAL_ATTACHMENT for it. The record itself is not changed and is returned
    // as given. No permission check is made.
    override fun resolveAttachmentErrorsByRetrying(record: Record): Record {
        for ((_, value) in record.values.values.entries) {
            if (value is AttachmentValue) {
                val attachment = attachments.attachment(value.id)
                if (attachment != null && attachment.local && attachment.error != null) {
                    // The cast assumes that every attachment with the local flag set is a
                    // LocalAttachment; any other type throws ClassCastException.
                    val newAttachment = (attachment as LocalAttachment).attachmentWithoutError()
                    attachments.insert(newAttachment)
                    onAttachmentChanged(attachment, newAttachment, setNeedsNotification = true)

                    postChangeLocalAttachmentNotification(newAttachment)
                }
            }
        }

        return record
    }

    // Starts from the record's own local flag and scans the attachment values. A local attachment
    // without an error makes the status local, any attachment error sets hasError, and the scan
    // stops once both are true. Attachments missing from the store are ignored. Example: a remote
    // record with one error-free local attachment and one remote attachment with an error gives
    // RecordStatus(true, true).
    override fun status(record: Record): RecordStatus {
        val values = record.values.values.values
        var local = record.local
        var hasError = false
        for (value in values) {
            if (local && hasError) {
                break
            }

            if (value is AttachmentValue) {
                val attachment = attachments.attachment(value.id)
                if (attachment != null) {
                    if (attachment.local && attachment.error == null) {
                        local = true
                    }
                    if (attachment.error != null) {
                        hasError = true
                    }
                }
            }
        }

        return RecordStatus(local, hasError)
    }

    // The thumbnail path is resolved, creating its directory, on the calling dispatcher. The file
    // read and any request notification happen in the file-level thumbnailForAttachment extension,
    // run on IO. The result is null when no thumbnail is cached yet.
    override suspend fun thumbnailForAttachment(attachmentId: GlobalId, size: ThumbnailSize, immediate: Boolean): Bitmap? {
        val thumbnailFile = fileForThumbnailForAttachmentOfId(attachmentId, size = size)

        return withContext(Dispatchers.IO) {
            thumbnailForAttachment(thumbnailFile, attachmentId, size, immediate)
        }
    }

    // Returns true when a request was posted because no cached thumbnail exists, and false when
    // the file is already there. Requests from here are always marked not immediate.
    override fun requestThumbnailForAttachment(attachmentId: GlobalId, size: ThumbnailSize): Boolean {
        val thumbnailFile = fileForThumbnailForAttachmentOfId(attachmentId, size = size)

        return if (thumbnailFile.exists()) {
            false
        } else {
            postThumbnailRequestedNotification(attachmentId, size, false)
            true
        }
    }

    override val hasLocalAttachments : Boolean
        get() = attachments.hasLocalAttachments

    override val hasLocalRecords : Boolean
        get() = recordHolders.hasLocalRecords

    // Unlike notifyLocalRecordChanges, this includes items in error:
    // COLLECTION_CHANGE_LOCAL_ATTACHMENT is posted for every local attachment.
    override fun notifyLocalAttachmentChanges() {
        for (localAttachment in attachments.localAttachments(includeAttachmentsWithError = true)) {
            postChangeLocalAttachmentNotification(localAttachment)
        }
    }

    override fun localAttachment(attachmentId: GlobalId) : LocalAttachment? {
        return attachments.localAttachment(attachmentId)
    }

    // Local attachments live under dataDirectory; the path depends only on the id and the
    // extension of the name.
    override fun fileForLocalAttachment(localAttachment: LocalAttachment): File {
        return fileForAttachmentOfId(localAttachment.id, localAttachment.name, true)
    }

    // A null value changes nothing on disk, an empty array deletes the cached thumbnail, and any
    // other bytes overwrite it; a write failure is only printed. The change notification for this
    // size is posted in every case, including null.
    override fun setThumbnailForAttachment(attachmentId: GlobalId, size: ThumbnailSize, value: ByteArray?) {
        val fileName = fileForThumbnailForAttachmentOfId(attachmentId, size = size)
        if (value != null) {
            if (value.isEmpty()) {
                FileUtils.deleteQuietly(fileName)
            } else {
                try {
                    FileUtils.writeByteArrayToFile(fileName, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        postChangeThumbnailNotification(attachmentId, size)
    }

    // Remote attachment bytes go to the cache directory (local = false). The file is written
    // before the row is inserted, so a failed write throws and leaves the store unchanged.
    override fun importRemoteAttachment(remoteAttachment: RemoteAttachment, data: ByteArray) {
        saveAttachmentData(data, remoteAttachment.id, remoteAttachment.name, false)

        attachments.insert(remoteAttachment)
        onAttachmentChanged(null, remoteAttachment, setNeedsNotification = true)

        postDownloadAttachmentNotification(remoteAttachment)
    }

    // Returns null when no holder exists or when lockLocalRecord returns null. Whenever a holder
    // exists it is persisted, even if the lock returns null. The result leaves the lambda through
    // a captured local var.
    override fun lockLocalRecord(recordId: GlobalId): LocalRecord? {
        val recordHolder = recordHolders.recordHolder(recordId) ?: return null

        var result: LocalRecord? = null
        updateRecordHolder(recordHolder) { result = it.lockLocalRecord() }
        return result
    }

    // Unlike lockLocalRecord, a missing holder is an error here.
    override fun unlockLocalRecord(recordId: GlobalId) {
        val recordHolder = recordHolders.recordHolder(recordId)
                ?: throw IllegalStateException("No record found.")
        updateRecordHolder(recordHolder) { it.unlockLocalRecord() }
    }

    override fun remoteRecord(recordId: GlobalId): RemoteRecord? {
        val recordHolder = recordHolders.recordHolder(recordId)

        return recordHolder?.remoteRecord
    }

    override fun importRemoteRecord(record: RemoteRecord) : Boolean {
        return importRemoteRecord(record, false)
    }

    // Returns false in two cases: the stored remote record already has the incoming revision,
    // which posts COLLECTION_KEEP_REMOTE_RECORD, or updateOnly is set and no holder exists.
    // Otherwise the record is imported and true is returned.
    override fun importRemoteRecord(record: RemoteRecord, updateOnly: Boolean): Boolean {
        val oldRecordHolder = recordHolders.recordHolder(record.id)

        if (oldRecordHolder != null) {
            if (oldRecordHolder.remoteRecord != null && oldRecordHolder.remoteRecord!!.revision == record.revision) {
                postKeepRemoteRecordNotification(oldRecordHolder.remoteRecord!!)
                return false
            }

            val oldOptionalRecord = oldRecordHolder.record
            updateRecordHolder(oldRecordHolder) { it.importRemoteRecord(record) }
            // Deletes non-local attachments that the new remote values no longer reference; local
            // attachments are kept even if unreferenced.
            removeAttachments(oldOptionalRecord.values, record.values, false)
            onRecordChanged(oldOptionalRecord, oldRecordHolder.record, setNeedsNotification = true)
        } else {
            if (updateOnly) {
                return false
            }

            val recordHolder = RecordHolder(record)
            recordHolders.insert(recordHolder)
            onRecordChanged(null, recordHolder.record, setNeedsNotification = true)
        }

        return true
    }

    /**
     * Each record is looked up with its remote revision as notWithRevision. Left creates a new holder
     * (flag false). A non-null Right updates the existing holder in memory (flag true). A null
     * Right leaves the record out. Per-record notifications are suppressed, and all holders are
     * written in one upsert.
     */
    override fun importRemoteRecords(remoteRecords: List<RemoteRecord>) {
        val recordHolders = remoteRecords.mapNotNull { remoteRecord ->
            val either = this.recordHolders.recordHolder(remoteRecord.id, notWithRevision = remoteRecord.remoteRevision)
            if (either is Either.Left) {
                Pair(RecordHolder(remoteRecord), false)
            } else {
                val rightRecordHolder = (either as Either.Right).right
                if (rightRecordHolder != null) {
                    val oldRecord = rightRecordHolder.record
                    rightRecordHolder.importRemoteRecord(remoteRecord)
                    // oldRecord is captured before importRemoteRecord so that attachments it
                    // referenced, which the remote values drop, can still be found and deleted.
                    removeAttachments(oldRecord.values, remoteRecord.values, false, false)
                    onRecordChanged(oldRecord, rightRecordHolder.record, setNeedsNotification = false)
                    Pair(rightRecordHolder, true)
                } else {
                    null
                }
            }
        }

        // An empty batch skips the database write.
        if (recordHolders.isNotEmpty()) {
            this.recordHolders.upsert(recordHolders)
        }
    }

    // Only posts the notification; the token is handed back unchanged in the user info.
    override fun noRemoteRecordsImported(token: Any) {
        postNoRemoteRecordsImportedNotification(token)
    }

    // The synchronizer callbacks below all go through changeRecord, which needs an existing holder
    // and posts COLLECTION_CHANGE_RECORD only when the holder's record object changes. Insert,
    // update and delete of a remote record make the same unlockLocalRecordWithRemoteRecord call.
    override fun insertRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id) { it.unlockLocalRecordWithRemoteRecord(record) }
    }

    override fun insertDuplicatedRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id) { it.unlockLocalRecordWithDuplicatedRemoteRecord(record) }
    }

    override fun updateRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id) { it.unlockLocalRecordWithRemoteRecord(record) }
    }

    override fun updateConflictedRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id) { it.unlockLocalRecordWithConflictedRemoteRecord(record) }
    }

    override fun deleteRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id) { it.unlockLocalRecordWithRemoteRecord(record) }
    }

    override fun deleteConflictedRemoteRecord(record: RemoteRecord) {
        changeRecord(record.id, ConflictedRemoteRecordDeleter(record))
    }

    // Unlocks the local record while attaching recordError to it.
    override fun markRecord(recordId: GlobalId, recordError: RecordError) {
        changeRecord(recordId) { it.unlockLocalRecordWithError(recordError) }
    }

    // Refuses, returning false, while any local record exists, so local edits are not purged.
    // Otherwise it purges everything, including attachment files and thumbnails, and posts
    // COLLECTION_INVALIDATE_RECORDS with no user info.
    override fun invalidateRecords(): Boolean {
        if (recordHolders.hasLocalRecords) {
            return false
        }

        purge()
        timestampMarker

        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_INVALIDATE_RECORDS, this, null)

        return true
    }

    // Reposts COLLECTION_CHANGE_LOCAL_RECORD for each local record that is neither conflicted nor
    // in error. A holder returned here without a local record throws IllegalStateException. The
    // expectation that no record is locked is checked only by assert.
    override fun notifyLocalRecordChanges() {
        for (recordHolder in recordHolders.recordHoldersWithLocalRecord()) {
            assert(recordHolder.lockedRecord == null)

            val localRecord = recordHolder.localRecord
            if (localRecord != null) {
                if (localRecord.conflictedRecord == null && localRecord.error == null) {
                    postChangeLocalRecordNotificationWithLocalRecord(localRecord)
                }
            } else {
                throw IllegalStateException("There must be a local record.")
            }
        }
    }

    override fun failToImportRemoteAttachmentOfId(attachmentId: GlobalId, exception: Exception) {
        postFailDownloadingAttachmentNotification(attachmentId, exception)
    }

    // Acts only when the stored attachment with this id is local. Its file moves from the data
    // directory to the cache directory under the same id-based name, and the row is replaced by
    // the remote attachment. A failed move is caught and the row is still replaced, then
    // COLLECTION_UPLOAD_ATTACHMENT is posted.
    override fun insertRemoteAttachment(remoteAttachment: RemoteAttachment) {
        val localAttachment_ = attachments.attachment(remoteAttachment.id)

        if (localAttachment_ != null && localAttachment_.local) {
            val originFile = fileForAttachmentOfId(remoteAttachment.id, remoteAttachment.name, local = true)
            val destinationFile = fileForAttachmentOfId(remoteAttachment.id, remoteAttachment.name, local = false)
            try {
                FileUtils.moveFile(originFile, destinationFile)
            } catch (error: Exception) {
                val message = "Failed to move a local attachment ${originFile.absolutePath} to a remote attachment ${destinationFile.absolutePath}: ${error.message}"
            }
            attachments.insert(remoteAttachment)
            onAttachmentChanged(localAttachment_, remoteAttachment, setNeedsNotification = true)

            postUploadAttachmentNotification(remoteAttachment)
        }
    }

    // Only local attachments are marked. COLLECTION_UPLOAD_ATTACHMENT carries the attachment as it
    // was before the error, and COLLECTION_CHANGE_LOCAL_ATTACHMENT carries the version with the
    // error.
    override fun markAttachmentWithError(attachmentId: GlobalId, error: AttachmentError) {
        val localAttachment_ = attachments.attachment(attachmentId)

        if (localAttachment_ != null && localAttachment_.local) {
            val updatedAttachment = (localAttachment_ as LocalAttachment).attachmentWithError(error)
            attachments.insert(updatedAttachment)
            onAttachmentChanged(localAttachment_, updatedAttachment, setNeedsNotification = true)

            postUploadAttachmentNotification(localAttachment_)
            postChangeLocalAttachmentNotification(updatedAttachment)
        }
    }

    // Shared core of the conflict resolutions. The holder must have a local record with a
    // conflicted record plus a remote record; this is checked by assert, then enforced by !!. The
    // caller's conflicted revision must match the stored one, or Modified is thrown with the
    // stored conflicted record's deleted flag. The block then changes the holder, which is
    // persisted.
    @Throws(CollectionException::class)
    private fun resolveConflictedRecord(record: Record, block: (RecordHolder, Record) -> Unit): Record {
        val recordHolder = recordHolders.recordHolder(record.id)
                ?: throw CollectionException(CollectionException.ErrorType.NotFound)

        assert(recordHolder.localRecord != null)
        assert(recordHolder.localRecord!!.conflictedRecord != null)
        assert(recordHolder.remoteRecord != null)
        assert(record.revision == recordHolder.localRecord!!.revision)
        val localRecord = recordHolder.localRecord!!
        // record.conflictedRecord!! throws NullPointerException if the caller passes a record
        // without a conflict.
        if (record.conflictedRecord!!.revision == localRecord.conflictedRecord!!.revision) {
            updateRecordHolder(recordHolder) { block(it, localRecord) }
            val updatedRecord = recordHolder.record

            // Only non-local attachments dropped by the resolution are deleted
            // (includeLocalAttachments = false).
            removeAttachments(localRecord.values, updatedRecord.values, false)
            onRecordChanged(localRecord, updatedRecord, setNeedsNotification = true)

            return updatedRecord
        } else {
            throw CollectionException(CollectionException.ErrorType.Modified(localRecord.conflictedRecord!!.deleted))
        }
    }

    // Deletes attachments referenced in values but not in alsoValues: the row, the counter entry,
    // the file and every thumbnail size. Local attachments are skipped unless
    // includeLocalAttachments is set, and ids with no stored attachment are ignored. Example:
    // values {A, B} and alsoValues {B, C} mean only A is considered; if A is local and the flag is
    // false, nothing is deleted. shouldNotify only controls whether the counter posts.
    private fun removeAttachments(values: Values, alsoValues: Values?, includeLocalAttachments: Boolean, shouldNotify: Boolean = true) {
        val skipAttachmentIds = TreeSet<GlobalId>()
        if (alsoValues != null) {
            for (value in alsoValues.values.values) {
                if (value.type is AttachmentValueType) {
                    skipAttachmentIds.add((value as AttachmentValue).id)
                }
            }
        }

        for (value in values.values.values) {
            if (value.type is AttachmentValueType) {
                value as AttachmentValue
                if (!skipAttachmentIds.contains(value.id)) {
                    val attachment = attachments.attachment(value.id)
                            ?: continue
                    if (includeLocalAttachments || !attachment.local) {
                        attachments.remove(value.id)
                        onAttachmentChanged(attachment, null, shouldNotify)

                        // The file is located from the value's name and the stored attachment's
                        // local flag, which picks the data or the cache directory the same way the
                        // save paths do.
                        fileForAttachmentOfId(value.id, value.name, local = attachment.local).delete()

                        for (size in ThumbnailSize.allSizes()) {
                            fileForThumbnailForAttachmentOfId(value.id, size = size).delete()
                        }
                    }
                }
            }
        }
    }

    // The !! throws NullPointerException when no holder exists for recordId. The identity
    // comparison (!==) means a block that leaves holder.record as the same object updates neither
    // the counter nor listeners, though the holder is still persisted.
    private fun changeRecord(recordId: GlobalId, block: (RecordHolder) -> Unit) {
        val recordHolder = recordHolders.recordHolder(recordId)!!

        val oldOptionalRecord = recordHolder.record
        updateRecordHolder(recordHolder, block)
        val newOptionalRecord = recordHolder.record

        if (oldOptionalRecord !== newOptionalRecord) {
            onRecordChanged(oldOptionalRecord, newOptionalRecord, setNeedsNotification = true)
        }
    }

    // The block mutates first and update persists afterwards, so the database always receives the
    // mutated holder. Callers read holder.record after this returns to get the new state.
    private fun updateRecordHolder(recordHolder: RecordHolder, block: (RecordHolder) -> Unit) {
        block(recordHolder)
        recordHolders.update(recordHolder)
    }

    // Turns a false canUserModifyRecord into CollectionException Denied.
    @Throws(CollectionException::class)
    private fun checkPermission(record: Record) {
        if (!canUserModifyRecord(user, record)) {
            throw CollectionException(CollectionException.ErrorType.Denied)
        }
    }

    // Admins may always modify. Otherwise the record is writable if a granted permission matches:
    // owner write for the creator, primary or secondary role write for holders of those roles, and
    // other write only for a user who is none of these. Example: with {OWNER_WRITE, OTHER_WRITE},
    // a user who holds the primary role but did not create the record gets false, because holding
    // the role rules out the OTHER_WRITE case.
    override fun canUserModifyRecord(user: AuthenticatedUser, record: Record): Boolean {
        return user.admin || collectionDef.recordPermissions.let { recordPermissions ->
            val byCreator = record.createdBy.id == user.id
            val byPrimaryRoleHolder = user.roleIds.contains(record.primaryRoleId)
            val bySecondaryRoleHolder = user.roleIds.contains(record.secondaryRoleId)

            listOf(
                recordPermissions.contains(RecordPermissions.OWNER_WRITE) && byCreator,
                recordPermissions.contains(RecordPermissions.PRIMARY_ROLE_WRITE) && byPrimaryRoleHolder,
                recordPermissions.contains(RecordPermissions.SECONDARY_ROLE_WRITE) && bySecondaryRoleHolder,
                recordPermissions.contains(RecordPermissions.OTHER_WRITE)
                        && !byCreator && !byPrimaryRoleHolder && !bySecondaryRoleHolder
            ).contains(true)
        }
    }

    // Reads the whole file into memory. When the lookup fails, attachmentWithFile has already
    // posted any request; a read error posts one here instead, so each failure path requests at
    // most once.
    fun attachmentWithData(attachmentId: GlobalId, request: Boolean): Pair<Attachment, ByteArray>? {
        val attachmentWithFile = attachmentWithFile(attachmentId, request) ?: return null

        return try {
            Pair(attachmentWithFile.first, FileUtils.readFileToByteArray(attachmentWithFile.second))
        } catch (e: Exception) {
            e.printStackTrace()
            if (request) {
                postAttachmentRequestedNotification(attachmentId)
            }
            null
        }
    }

    private fun postAttachmentRequestedNotification(attachmentId: GlobalId) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY to attachmentId)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_ATTACHMENT_REQUESTED, this, userInfo)
    }

    // Returns the attachment and its file only if the row exists and the file is on disk; a row
    // without a file counts as missing. With request set, a miss posts
    // COLLECTION_ATTACHMENT_REQUESTED.
    override fun attachmentWithFile(attachmentId: GlobalId, request: Boolean): Pair<Attachment, File>? {
        val attachment = attachments.attachment(attachmentId)
        if (attachment != null) {
            val file = fileForAttachmentOfId(attachmentId, attachment.name, local = attachment.local)
            if (file.exists()) {
                return Pair(attachment, file)
            }
        }
        if (request) {
            postAttachmentRequestedNotification(attachmentId)
        }

        return null
    }

    // The counter always sees old and new, with null meaning no record. COLLECTION_CHANGE_RECORD
    // is posted only when setNeedsNotification is true.
    private fun onRecordChanged(oldOptionalRecord: Record?, newOptionalRecord: Record?, setNeedsNotification: Boolean) {
        recordsCounter.updateCount(oldOptionalRecord, newOptionalRecord, shouldNotify = setNeedsNotification)

        if (setNeedsNotification) {
            postChangeRecordNotification(oldOptionalRecord, newOptionalRecord)
        }
    }

    // Attachments only update the counter; no per-attachment COLLECTION_CHANGE_RECORD is posted.
    private fun onAttachmentChanged(oldOptionalAttachment: Attachment?, newOptionalAttachment: Attachment?, setNeedsNotification: Boolean) {
        recordsCounter.updateCount(oldOptionalAttachment, newOptionalAttachment, shouldNotify = setNeedsNotification)
    }

    private fun postChangeLocalRecordNotificationWithLocalRecord(localRecord: LocalRecord) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_LOCAL_RECORD_USER_INFO_KEY to localRecord)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_CHANGE_LOCAL_RECORD, this, userInfo)
    }

    // Keys are omitted for null records, so an insert carries only the new record and a removal
    // carries only the old one.
    private fun postChangeRecordNotification(oldRecord: Record?, newRecord: Record?) {
        var userInfo: MutableMap<Notification.ParamKey, Any> = mutableMapOf()
        if (oldRecord != null) {
            userInfo.put(Notification.ParamKey.COLLECTION_OLD_RECORD_USER_INFO_KEY, oldRecord)
        }
        if (newRecord != null) {
            userInfo.put(Notification.ParamKey.COLLECTION_NEW_RECORD_USER_INFO_KEY, newRecord)
        }

        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_CHANGE_RECORD, this, userInfo)
    }

    // The unchanged remote record is sent as both the old and the new value.
    private fun postKeepRemoteRecordNotification(remoteRecord: RemoteRecord) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_OLD_RECORD_USER_INFO_KEY to remoteRecord,
                Notification.ParamKey.COLLECTION_NEW_RECORD_USER_INFO_KEY to remoteRecord)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_KEEP_REMOTE_RECORD, this, userInfo)
    }

    private fun postNoRemoteRecordsImportedNotification(token: Any) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_TOKEN_USER_INFO_KEY to token)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_NO_REMOTE_RECORDS_IMPORTED, this, userInfo)
    }

    // Each attachment value that carries content is replaced by the reference returned from
    // insertLocalAttachment. All other values, including attachment references without content,
    // are copied as they are.
    private fun insertAttachments(values: Values): Values {
        val newValues = MutableValues()
        for ((key, value) in values.values.entries) {
            val newValue = if (value.type is AttachmentValueType && (value as AttachmentValue).hasContent()) {
                insertLocalAttachment(value)
            } else {
                value
            }

            newValues.setValue(newValue, columnId = key)
        }
        return newValues
    }

    // Data takes precedence over file when both are set. The bytes are stored under dataDirectory,
    // the LocalAttachment row is inserted, and thumbnails are scheduled asynchronously. Both a
    // download and a local-change notification are posted before the reference without content is
    // returned.
    private fun insertLocalAttachment(attachmentValue: AttachmentValue): Value {
        assert(attachmentValue.hasContent())
        val data = attachmentValue.data
        val file = attachmentValue.file

        if (data != null) {
            saveAttachmentData(data, attachmentValue.id, attachmentValue.name, true)
        } else if (file != null) {
            saveAttachmentFile(file, attachmentValue.id, attachmentValue.name, true)
        } else {
            throw IllegalStateException()
        }

        val localAttachment = LocalAttachment(attachmentValue.id, attachmentValue.name, attachmentValue.contentType, attachmentValue.size)
        attachments.insert(localAttachment)
        onAttachmentChanged(null, localAttachment, setNeedsNotification = true)

        // data is passed so image thumbnails can be decoded from memory; when it is null they are
        // decoded from the saved file.
        generateThumbnails(localAttachment, data)

        postDownloadAttachmentNotification(localAttachment)
        postChangeLocalAttachmentNotification(localAttachment)

        return attachmentValue.attachmentValueWithoutContent()
    }

    private fun postChangeLocalAttachmentNotification(localAttachment: LocalAttachment) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY to localAttachment)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_CHANGE_LOCAL_ATTACHMENT, this, userInfo)
    }

    private fun postDownloadAttachmentNotification(attachment: Attachment) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_USER_INFO_KEY to attachment)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_DOWNLOAD_ATTACHMENT, this, userInfo)
    }

    private fun postUploadAttachmentNotification(attachment: Attachment) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_USER_INFO_KEY to attachment)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_UPLOAD_ATTACHMENT, this, userInfo)
    }

    private fun postFailDownloadingAttachmentNotification(attachmentId: GlobalId, error: Exception) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY to attachmentId,
                Notification.ParamKey.COLLECTION_ERROR_USER_INFO_KEY to error)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT, this, userInfo)
    }

    // Runs on the IO scope, so thumbnails may appear after insertRecord returns. Only attachments
    // flagged as image or video get thumbnails.
    private fun generateThumbnails(localAttachment: LocalAttachment, data: ByteArray?) {
        scope.launch {
            val thumbnailFiles = ThumbnailSize.allSizes().map { size ->
                Pair(size, fileForThumbnailForAttachmentOfId(localAttachment.id, size = size))
            }
            // True once a thumbnail file exists for every size.
            val shouldCancel = { thumbnailFiles.all { it.second.exists() } }
            if (localAttachment.isImage) {
                generateImageThumbnails(localAttachment, thumbnailFiles, shouldCancel, data)
            } else if (localAttachment.isVideo) {
                generateVideoThumbnails(localAttachment, thumbnailFiles, shouldCancel)
            }
        }
    }

    // Skips the work when every size already exists or when the image cannot be decoded (decode
    // returns null). Each size is written as a centred square of pixelSize in PNG, then one
    // notification without a size covers all of them.
    private suspend fun generateImageThumbnails(localAttachment: LocalAttachment, thumbnailFiles: List<Pair<ThumbnailSize, File>>, shouldCancel: () -> Boolean, data: ByteArray?) {
        withContext(Dispatchers.IO) {
            if (shouldCancel()) {
                return@withContext
            }
            val bitmap = if (data != null) {
                BitmapFactory.decodeByteArray(data, 0, data.size)
            } else {
                BitmapFactory.decodeFile(fileForLocalAttachment(localAttachment).absolutePath)
            } ?: return@withContext
            for ((size, file) in thumbnailFiles) {
                val thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size.pixelSize, size.pixelSize)
                FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            postChangeThumbnailNotification(localAttachment.id)
        }
    }

    // Same flow as generateImageThumbnails, but the frame comes from createVideoThumbnail on the
    // saved file at MINI_KIND. A null frame ends the work without writing or notifying.
    private suspend fun generateVideoThumbnails(localAttachment: LocalAttachment, thumbnailFiles: List<Pair<ThumbnailSize, File>>, shouldCancel: () -> Boolean) {
        withContext(Dispatchers.IO) {
            if (shouldCancel()) {
                return@withContext
            }
            val bitmap = ThumbnailUtils.createVideoThumbnail(fileForLocalAttachment(localAttachment).absolutePath,
                    MediaStore.Images.Thumbnails.MINI_KIND) ?: return@withContext
            for ((size, file) in thumbnailFiles) {
                val thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size.pixelSize, size.pixelSize)
                FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            postChangeThumbnailNotification(localAttachment.id)
        }
    }

    // The size is omitted from the user info when null, as after thumbnail generation, where every
    // size was written.
    internal fun postChangeThumbnailNotification(attachmentId: GlobalId, size: ThumbnailSize? = null) {
        val userInfo : MutableMap<Notification.ParamKey, Any> = mutableMapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY to attachmentId)
        if (size != null) {
            userInfo[Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY] = size
        }
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_CHANGE_THUMBNAIL, this, userInfo)
    }

    // The file name is the id plus the extension after the last dot of name: "report.final.pdf"
    // gives "<id>.pdf", and a name without a dot gives "<id>." with an empty extension. The
    // attachments directory is created on every call.
    internal fun fileForAttachmentOfId(attachmentId: GlobalId, name: String, local: Boolean): File {
        val dataDir = if (local) dataDirectory else cacheDirectory
        val attachmentsDir = File(dataDir, "attachments")
        attachmentsDir.mkdirs()

        val extension : String = name.substringAfterLast('.', "")

        val finalName = attachmentId.stringRepresentation + "." + extension

        return File(attachmentsDir, finalName)
    }

    // The path is cacheDirectory/thumbnails/<size.name>/<id>.png, so each size has its own
    // directory, and purge removes them all by deleting thumbnails.
    private fun fileForThumbnailForAttachmentOfId(attachmentId: GlobalId, size: ThumbnailSize): File {
        val attachmentsDir = File(cacheDirectory, "thumbnails")
        val thumbnailsDir = File(attachmentsDir, size.name)
        if (!thumbnailsDir.exists()) {
            thumbnailsDir.mkdirs()
        }

        val finalName = attachmentId.stringRepresentation + ".png"
        return File(thumbnailsDir, finalName)
    }

    // Copies rather than moves, so the caller's file stays in place; failures propagate as
    // IOException.
    private fun saveAttachmentFile(file: File, attachmentId: GlobalId, attachmentName: String, local: Boolean) {
        FileUtils.copyFile(file, fileForAttachmentOfId(attachmentId, attachmentName, local))
    }

    private fun saveAttachmentData(data: ByteArray, attachmentId: GlobalId, attachmentName: String, local: Boolean) {
        FileUtils.writeByteArrayToFile(fileForAttachmentOfId(attachmentId, attachmentName, local), data)
    }

    // Stores the user as UTF-8 JSON in user.json; shouldPurge reads it back during the next
    // construction to compare privileges.
    @Throws(IOException::class, JSONException::class)
    private fun saveUser(user: AuthenticatedUser) {
        FileUtils.writeStringToFile(userFile(), user.jsonObject.toString(), "utf-8")
    }

    // Clears records and attachments in the database and runs SQLite VACUUM to shrink the file. It
    // then deletes the local and cached attachment directories and all thumbnails. user.json is
    // kept.
    private fun purge() {
        recordHolders.purge()
        attachments.purge()
        database.executeUpdate("VACUUM", mapOf())

        val directories = listOf(File(dataDirectory, "attachments"),
                File(cacheDirectory, "attachments"),
                File(cacheDirectory, "thumbnails"))
        for (directory in directories) {
            if (directory.exists()) {
                directory.deleteRecursively()
            }
        }
    }

    // requestThumbnailForAttachment passes false for immediately, while the suspend thumbnail
    // lookup passes its caller's immediate flag.
    internal fun postThumbnailRequestedNotification(attachmentId: GlobalId, size: ThumbnailSize, immediately: Boolean) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY to attachmentId,
                Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY to size,
                Notification.ParamKey.COLLECTION_IMMEDIATE_USER_INFO_KEY to immediately)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_THUMBNAIL_REQUESTED, this, userInfo)
    }

    // RecordsCounter.Delegate callback. The parameters come as (to, from), while the user info
    // maps from to the old-count key and to to the new-count key.
    override fun didUpdateLocalRecordsCount(to: Int, from: Int) {
        val userInfo = mapOf(Notification.ParamKey.COLLECTION_OLD_RECORDS_COUNT_USER_INFO_KEY to from,
                Notification.ParamKey.COLLECTION_NEW_RECORDS_COUNT_USER_INFO_KEY to to)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.postNotification(Notification.Name.COLLECTION_CHANGE_LOCAL_RECORDS_COUNT, this, userInfo)
    }

    // Stored through recordHolders, so it persists with the database and is read by shouldPurge
    // during construction.
    override var timestampMarker: TimestampMarker?
        get() = recordHolders.getTimestampMarker()
        set(value) {
            recordHolders.setTimestampMarker(value)
        }

    // A purge is due when the timestamp marker is older than purgeRecordsGracePeriodDays, counted
    // as days times 86,400,000 ms, or when a saved user exists whose privileges differ from the
    // current one. Example: a 30-day grace period gives -2,592,000,000 ms, and an interval below
    // that purges. A marker timestamp that fails to parse makes !! throw, while an unreadable
    // user.json returns true.
    private fun shouldPurge(): Boolean {
        this.timestampMarker?.let { timestampMarker ->
            if (getTimeIntervalSinceNow(getDateFromISO8601String(timestampMarker.timestamp)!!) < -collectionDef.purgeRecordsGracePeriodDays * 86400000L) {
                return true
            }
        }

        return try {
            val oldUser = loadUser()
            oldUser != null && !user.hasSamePrivileges(oldUser)
        } catch (error: Exception) {
            error.printStackTrace()
            true
        }

    }

    // Returns null when no user.json exists; any read or parse failure becomes
    // CollectionUserException INVALID_USER.
    @Throws(CollectionUserException::class)
    private fun loadUser(): AuthenticatedUser? {
        val userFile = userFile()
        if (userFile.exists()) {
            try {
                return AuthenticatedUser.build(JSONObject(FileUtils.readFileToString(userFile, "utf-8")))
            } catch (e: Exception) {
                throw CollectionUserException(CollectionUserException.ErrorType.INVALID_USER)
            }

        } else {
            return null
        }
    }

    private fun userFile(): File {
        return File(dataDirectory, "user.json")
    }

    // Thumbnail support is a case-sensitive prefix check on the MIME type: "image/png" and
    // "video/mp4" qualify, while "application/pdf" and "IMAGE/PNG" do not.
    companion object {
        fun canHaveThumbnail(contentType: String) : Boolean {
            return isImageContentType(contentType) || isVideoContentType(contentType)
        }

        private fun isImageContentType(contentType: String) : Boolean {
            return contentType.startsWith("image/")
        }

        private fun isVideoContentType(contentType: String) : Boolean {
            return contentType.startsWith("video/")
        }
    }
}
