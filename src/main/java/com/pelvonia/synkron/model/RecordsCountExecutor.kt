/*
 * Exposes a count that callers update from record, holder-set or attachment changes; either side
 * of a pair may be null.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.record.Record

internal interface RecordsCountExecutor {

    val count: Int

    fun executeUpdate(oldRecord: Record?, newRecord: Record?)

    fun executeUpdate(recordHolders: RecordHolders, attachments: Attachments)

    fun executeUpdate(oldAttachment: Attachment?, newAttachment: Attachment?)
}
