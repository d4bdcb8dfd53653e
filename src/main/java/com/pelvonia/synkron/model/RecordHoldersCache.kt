/*
 * Caches record holders by record id without keeping them alive. The map holds weak references,
 * and a ring of 100 strong references pins the most recently added or fetched holders. Every
 * public call first drains the reference queue, so entries for collected holders leave the map.
 */
package com.pelvonia.synkron.model

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

internal class RecordHoldersCache {

    companion object {
        private val capacity = 100
    }

    private val recordHolders = LinkedHashMap<GlobalId, RecordHolderWeakReference>()
    private val queue = ReferenceQueue<RecordHolder>()
    // Ring buffer of strong references keeping the most recently used holders alive
    private val usedRecordHolders: MutableList<RecordHolder?> = (0 until capacity).map { _ -> null }.toMutableList()
    /**
     * Next slot to overwrite; after slot 99 it wraps to 0, so the 101st holder stored replaces the
     * first one's strong reference.
     */
    private var usedRecordHolderIndex = 0

    operator fun get(recordId: GlobalId): RecordHolder? {
        processQueue()
        val recordHolder = recordHolders[recordId]?.get()
        if(recordHolder != null) addToUsedRecordHolders(recordHolder)
        return recordHolder
    }

    fun add(recordHolder: RecordHolder) {
        processQueue()
        // Keyed by record.id, which throws if the holder has no version. A holder under an
        // existing id replaces the old entry.
        recordHolders[recordHolder.record.id] = RecordHolderWeakReference(recordHolder)
        addToUsedRecordHolders(recordHolder)
    }

    /**
     * Only the map entry goes; a strong reference in the ring stays until overwritten.
     */
    fun remove(recordId: GlobalId) {
        processQueue()
        recordHolders.remove(recordId)
    }

    fun remove(isIncluded: (recordHolder: RecordHolder) -> Boolean) {
        processQueue()
        // Keys are gathered first because removing entries while iterating the map would fail.
        val removableRecordIds = LinkedHashMap<GlobalId, RecordHolderWeakReference>()
        for (item in recordHolders) {
            val rh = item.value.get()
            if( rh != null && isIncluded(rh) ) removableRecordIds[item.key] = item.value
        }
        for (recordId in removableRecordIds.keys) {
            recordHolders.remove(recordId)
        }
    }

    fun removeAll() {
        processQueue()
        recordHolders.clear()
        usedRecordHolders.replaceAll{ null }
        usedRecordHolderIndex = 0
    }

    // Drops map entries whose holders have been garbage collected
    private fun processQueue() {
        while (true) {
            val rw = queue.poll() as? RecordHolderWeakReference ?: return
            // The identity check keeps a collected old reference from removing a newer entry
            // stored under the same id.
            if (recordHolders[rw.id] === rw) recordHolders.remove(rw.id)
        }
    }

    private inner class RecordHolderWeakReference(recordHolder: RecordHolder) : WeakReference<RecordHolder>(recordHolder, queue) {
        val id: GlobalId = recordHolder.record.id
    }

    private fun addToUsedRecordHolders(recordHolder: RecordHolder) {
        usedRecordHolders[usedRecordHolderIndex] = recordHolder
        usedRecordHolderIndex++
        if(usedRecordHolderIndex == capacity) usedRecordHolderIndex = 0
    }
}
