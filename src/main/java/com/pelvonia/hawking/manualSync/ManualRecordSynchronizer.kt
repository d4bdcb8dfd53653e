/*
 * Pulls every record of a collection through a RecordSynchronizer, newest update first. While
 * doing so it gathers the attachment values found in the collection's attachment-type columns.
 * Each processed batch raises a running record count reported to the delegate. On completion, the
 * delegate receives all gathered attachment values, which it can hand to
 * ManualAttachmentSynchronizer, and every failure kind goes to one fail callback.
 */
package com.pelvonia.hawking.manualSync

import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.AttachmentValueType
import com.pelvonia.synkron.sync.record.RecordSynchronizer
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.webAPI.defaultWebAPIFactory

class ManualRecordSynchronizer(context: ApplicationContext, collectionDef: CollectionDef) :
    RecordSynchronizer.Delegate {
    /**
     * Configured and wired to this class as its delegate at construction, so start only has to
     * call start on it.
     */
    private val recordSynchronizer =
        RecordSynchronizer(
            context.collectionByCollectionDef(collectionDef),
            SortAttribute(SortKey.UpdatedAt, SortOrder.descending),
            context.applicationMetadata.connectionConfig,
            context.credential!!.credential,
            context.proxyAuthentication,
            defaultWebAPIFactory
        ).apply {
            // fetchAllRecords, a limit of 1000 and batch mode are set here for every manual sync.
            fetchAllRecords = true
            fetchRecordsLimit = 1000
            batch = true
            delegate = this@ManualRecordSynchronizer
        }
    /**
     * Ids of the columns whose type is AttachmentValueType, computed once from the collection
     * definition.
     */
    private val attachmentColumnIds: List<LocalId>
    /**
     * Accumulates across every processed batch until completion.
     */
    private val attachmentValues = mutableListOf<AttachmentValue>()
    var delegate: ManualRecordSynchronizer.Delegate? = null
    /**
     * Running total across batches, reset in stop.
     */
    private var syncRecordsCount = 0

    init {
        attachmentColumnIds = collectionDef.columnDefs.filter {
            it.type is AttachmentValueType
        }.map { it.id }
    }

    fun start() {
        ApplicationLogger.instance().log("ManualRecordSynchronizer start")
        recordSynchronizer.start()
    }

    fun stop() {
        ApplicationLogger.instance().log("ManualRecordSynchronizer stop")
        syncRecordsCount = 0
        recordSynchronizer.stop()
    }

    override fun recordSynchronizerDidFailWithAuthenticationError(throwable: Throwable) {
        handleError(throwable)
    }

    override fun recordSynchronizerDidFailWithServerError(throwable: Throwable) {
        handleError(throwable)
    }

    override fun recordSynchronizerDidProcessRecords(records: List<Record>) {
        // Example: batches of 3 and then 2 records report 3 and then 5.
        syncRecordsCount += records.size

        for (record in records) {
            for (columnId in attachmentColumnIds) {
                // Missing values and values that are not AttachmentValue are skipped.
                record.values.valueForColumnId(columnId)?.let { value ->
                    if (value is AttachmentValue)
                        attachmentValues.add(value)
                }
            }
        }

        delegate?.manualRecordSynchronizerDidSyncRecords(syncRecordsCount)
    }

    override fun recordSynchronizerDidFailWithUnknownError(throwable: Throwable) {
        handleError(throwable)
    }

    override fun recordSynchronizerDidComplete() {
        // Passes the whole accumulated list in one call.
        delegate?.manualRecordSynchronizerDidFinish(attachmentValues)
    }

    /**
     * Authentication, server and unknown errors are all reported the same way.
     */
    private fun handleError(error: Throwable) {
        delegate?.manualRecordSynchronizerDidFail(error)
    }

    interface Delegate {
        fun manualRecordSynchronizerDidFail(throwable: Throwable)
        fun manualRecordSynchronizerDidSyncRecords(count: Int)
        fun manualRecordSynchronizerDidFinish(attachmentValues: List<AttachmentValue>)
    }
}
