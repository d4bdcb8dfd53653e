/*
 * Lets sync items read and change the synchronizer's collection, sort attribute and paging state
 * without depending on RecordSynchronizer, which implements it.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.client.ValueMarker
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute

internal interface RecordSyncItemResolver {

    val collection: Collection

    val sortAttribute: SortAttribute

    var fetchRecordsLimit: Int

    var token: Any?

    var valueMarker: ValueMarker?

    var batch: Boolean

    var query: Query?

    fun valueForSortColumnInRange(record: Record): Boolean

    val fetchAllRecords: Boolean
}
