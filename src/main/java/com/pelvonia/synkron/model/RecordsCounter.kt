/*
 * Keeps a running count of local records by passing each record, attachment or whole-database
 * change to a LocalRecordsCountExecutor, and tells an optional delegate when that count moves. The
 * three updateCount overloads wrap their arguments in a Usage case, so that one executeUpdate path
 * handles the before snapshot, the dispatch and the notification.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.record.Record

class RecordsCounter {

    /**
     * When null, updates still change the count but no one is told.
     */
    internal var delegate: Delegate? = null

    val localRecordsCount: Int
        get() = localRecordsCountExecutor.count

    private val localRecordsCountExecutor = LocalRecordsCountExecutor()

    internal interface Delegate {
        fun didUpdateLocalRecordsCount(to: Int, from: Int)
    }

    internal fun updateCount(
        oldRecord: Record?,
        newRecord: Record?,
        shouldNotify: Boolean,
    ) {
        executeUpdate(Usage.Record(oldRecord, newRecord), shouldNotify)
    }

    internal fun updateCount(
        oldAttachment: Attachment?,
        newAttachment: Attachment?,
        shouldNotify: Boolean,
    ) {
        executeUpdate(Usage.Attachment(oldAttachment, newAttachment), shouldNotify)
    }

    internal fun updateCount(
        recordHolders: RecordHolders,
        attachments: Attachments,
        shouldNotify: Boolean,
    ) {
        executeUpdate(Usage.Database(recordHolders, attachments), shouldNotify)
    }

    private fun executeUpdate(usage: Usage, shouldNotify: Boolean) {
        val executor = localRecordsCountExecutor
        // The delegate is read once before the update, so a delegate swapped during the executor
        // call is not the one notified.
        val notifyDelegate = delegate?.let { it::didUpdateLocalRecordsCount }
        val before = executor.count
        when (usage) {
            is Usage.Record -> executor.executeUpdate(usage.oldRecord, usage.newRecord)
            is Usage.Attachment -> executor.executeUpdate(usage.oldAttachment, usage.newAttachment)
            is Usage.Database -> executor.executeUpdate(usage.recordHolders, usage.attachments)
        }
        val after = executor.count
        // Nothing is sent for an unchanged count; a move from 4 to 5 with shouldNotify calls
        // didUpdateLocalRecordsCount(5, 4), new value first.
        if (shouldNotify && before != after) {
            notifyDelegate?.invoke(after, before)
        }
    }

    /**
     * The nested Record and Attachment names shadow the model types, hence the fully qualified
     * property types below.
     */
    private sealed class Usage {
        data class Record(
            val oldRecord: com.pelvonia.synkron.model.record.Record?,
            val newRecord: com.pelvonia.synkron.model.record.Record?,
        ) : Usage()
        data class Attachment(
            val oldAttachment: com.pelvonia.synkron.model.Attachment?,
            val newAttachment: com.pelvonia.synkron.model.Attachment?,
        ) : Usage()
        data class Database(
            val recordHolders: RecordHolders,
            val attachments: Attachments,
        ) : Usage()
    }
}
