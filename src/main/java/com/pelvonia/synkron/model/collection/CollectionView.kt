/*
 * Keeps a sorted, optionally query-filtered window of a collection's records, plus a published
 * count, in step with collection notifications. recordAt loads records on demand into a cached
 * prefix ordered by a comparator built from the sort attribute. Change notifications are routed to
 * insert, remove or replace, which edit only the loaded prefix while adjusting the count.
 * Invalidation drops the cache and re-reads the count. dispose (or close) removes both observers
 * and disposes the count subject.
 */
package com.pelvonia.synkron.model.collection

import android.util.Log
import android.util.Range
import com.pelvonia.synkron.model.BoundQuery
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.util.ComparisonResult
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.PublishSubject
import com.pelvonia.synkron.util.toInt
import com.pelvonia.synkron.util.toResult
import java.io.Closeable

/**
 * Sorted, lazily paged view over the records of a collection, kept in sync through notifications.
 */
class CollectionView(
    val collection: Collection,
    val sortAttribute: SortAttribute,
    val query: Query?
): Closeable {
    private val boundQuery: BoundQuery? = if (query != null) collection.bindQuery(query) else null

    /**
     * Loaded prefix of the sorted result: element i is sorted position i, so binary search with
     * the comparator stays valid.
     */
    private val records = mutableListOf<Record>()
    val count = PublishSubject(collection.liveCount(boundQuery))
    
    fun count(): Int {
        return count.value ?: 0
    }

    /**
     * Descending order is handled by swapping operands; equal sort values fall back to id so
     * distinct records never compare equal.
     */
    private val comparator = Comparator<Record> { recordA, recordB ->
        var a = recordA
        var b = recordB
        if (sortAttribute.order != SortOrder.ascending) {
            a = recordB
            b = recordA
        }
        val aValue = sortAttribute.sortValue(a)
        val bValue = sortAttribute.sortValue(b)
        val res = aValue.compareTo(bValue).toResult()
        if (res == ComparisonResult.SAME) a.id.compareTo(b.id) else res.toInt()
    }
    
    fun recordAt(index: Int): Record {
        if (index >= records.size) {
            // Load further records in blocks of 100
            val n = records.size
            // Example: with 100 loaded and index 150, (150 / 100 + 1) * 100 = 200, so the range is
            // 100 to 300.
            val range = Range(n, n + (index / 100 + 1) * 100)
            records.addAll(collection.liveRecords(range, sortAttribute, boundQuery))
        }
        return records[index]
    }

    private val changeObserver = NotificationCenter.defaultCenter.addObserver(
        Notification.Name.COLLECTION_CHANGE_RECORD,
        collection,
        ::collectionChangeRecord
    )
    private val invalidateObserver = NotificationCenter.defaultCenter.addObserver(
        Notification.Name.COLLECTION_INVALIDATE_RECORDS,
        collection,
        ::collectionInvalidateRecords
    )

    fun dispose() {
        NotificationCenter.defaultCenter.removeObserver(changeObserver)
        NotificationCenter.defaultCenter.removeObserver(invalidateObserver)
        count.dispose()
    }

    override fun close() = dispose()

    private fun collectionInvalidateRecords(n: Notification) {
        Log.d(TAG, "collectionInvalidateRecords")
        // Later recordAt calls reload from index 0.
        records.clear()
        count.value = collection.liveCount(boundQuery)
    }
    
    private fun collectionChangeRecord(n: Notification) {
        Log.d(TAG, "collectionChangeRecord")
        val oldRecord = record(n, Notification.ParamKey.COLLECTION_OLD_RECORD_USER_INFO_KEY)
        val newRecord = record(n, Notification.ParamKey.COLLECTION_NEW_RECORD_USER_INFO_KEY)
        when {
            oldRecord != null && newRecord != null -> replace(oldRecord, newRecord)
            oldRecord != null -> remove(oldRecord)
            newRecord != null -> insert(newRecord)
        }
    }

    private fun insert(record: Record) {
        if (boundQuery != null && !collection.hasLiveRecord(record.id, boundQuery)) {
            return
        }
        var index = records.binarySearch(record, comparator)
        if (index < 0) index = -(index + 1)
        // A record landing past the loaded prefix while more records exist belongs to an unloaded
        // page. It is not cached but still counted. Example: 100 loaded, count 250, insertion
        // point 100 gives -1.
        if (index == records.size && index != count()) index = -1
        if (index >= 0) {
            records.add(index, record)
        }
        incrementCount(+1)
    }

    private fun remove(record: Record, inserting: Boolean = false) {
        val index = records.binarySearch(record, comparator)
        // An uncached record under a query may never have been counted. If the count already
        // equals the live count, less one when a reinsert follows, nothing is decremented.
        if (index < 0 && query != null) {
            val n = collection.liveCount(boundQuery) - if (inserting) 1 else 0
            if (count() == n) return
        }
        if (index >= 0) {
            records.removeAt(index)
        }
        incrementCount( - 1)
        collection.liveCount(boundQuery)
    }
    
    private fun replace(oldRecord: Record, newRecord: Record) {
        // The sort position is unchanged, so the record is swapped in place and observers are
        // notified without a count change.
        if (query == null && comparator.compare(oldRecord, newRecord) == 0) {
            val index = records.binarySearch(oldRecord, comparator)
            if (index >= 0) {
                records[index] = newRecord
            }
            count.didChange()
        } else {
            // Passes true when the new record will be counted again by insert.
            remove(oldRecord, boundQuery == null || collection.hasLiveRecord(newRecord.id, boundQuery))
            insert(newRecord)
        }
    }

    private fun incrementCount(increment: Int) {
        count.value = count() + increment
    }
    
    /**
     * Deleted records read as null, so a change to a deleted record is handled as a removal.
     */
    private fun record(n: Notification, key: Notification.ParamKey): Record? =
        (n.params?.get(key) as Record?)?.takeIf { !it.deleted }

    companion object {
        private const val TAG = "CollectionView"
    }

}
