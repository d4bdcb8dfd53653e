/*
 * Keeps a running count of records and attachments that are local and free of errors. The count
 * moves by one as single items change, and it is recomputed from all record holders and
 * attachments on demand.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.record.Record

internal class LocalRecordsCountExecutor : RecordsCountExecutor {

    override val count: Int
        get() = localCount

    private var localCount: Int = 0

    /**
     * A record counts only when it is local, not conflicted and without error, and a null record
     * never counts.
     */
    private fun isLocal(record: Record?): Boolean = record?.let { it.local && it.conflictedRecord == null && it.error == null } ?: false

    private fun isLocal(attachment: Attachment?): Boolean = (attachment?.error == null) && (attachment?.local ?: false)

    override fun executeUpdate(oldRecord: Record?, newRecord: Record?) {
        val localBefore = isLocal(oldRecord)
        val localAfter = isLocal(newRecord)

        // Only a change of counted state moves the count: going from null or uncounted to counted
        // adds one, and going from counted to uncounted subtracts one.
        if (localBefore && !localAfter) {
            localCount = count - 1
        } else if (!localBefore && localAfter) {
            localCount = count + 1
        }
    }

    override fun executeUpdate(oldAttachment: Attachment?, newAttachment: Attachment?) {
        val localBefore = isLocal(oldAttachment)
        val localAfter = isLocal(newAttachment)

        if (localBefore && !localAfter) {
            localCount = count - 1
        } else if (!localBefore && localAfter) {
            localCount = count + 1
        }
    }

    override fun executeUpdate(recordHolders: RecordHolders, attachments: Attachments) {
        localCount = recordHolders.recordHoldersWithLocalRecord().filter { isLocal(it.localRecord) }.size + attachments.localAttachments(false).size
    }
}
