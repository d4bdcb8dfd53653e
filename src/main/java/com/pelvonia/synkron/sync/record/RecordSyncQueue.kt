/*
 * Holds pending sync items sorted by descending priority, plus the connection state the
 * synchronizer walks through. An item leaves in two steps: reserveItem takes the head, then
 * dequeueItem drops it after success or releaseItem restores it after a failure.
 */
package com.pelvonia.synkron.sync.record

internal class RecordSyncQueue {

    enum class State {
        ENDPOINT,
        CONNECT,
        AUTHENTICATE,
        SYNC,
    }

    var state: State = State.ENDPOINT

    private var reservedItem: RecordSyncItem? = null
    private val comparator = object : Comparator<RecordSyncItem> {
        override fun compare(a: RecordSyncItem, b: RecordSyncItem): Int =
            b.priority.compareTo(a.priority)
    }
    private var items = mutableListOf<RecordSyncItem>()

    fun enqueueItem(item: RecordSyncItem) {
        // Example: for priorities [30, 10], inserting 20 makes binarySearch return -2, which
        // inverts to 1, giving [30, 20, 10].
        items.add(insertionIndexFor(item), item)
    }

    fun enqueueNonDuplicatedItem(item: RecordSyncItem) {
        // Duplicates are judged by class alone, so any queued item of the same class counts,
        // whatever its arguments.
        val duplicatedItem = items.firstOrNull { it::class == item::class }
        if (duplicatedItem == null) {
            enqueueItem(item)
        }
    }

    fun size(): Int {
        return items.size
    }

    fun enqueueOrReplaceItem(item: RecordSyncItem) {
        val index = items.indexOfFirst { it::class == item::class }
        if (index == -1) {
            enqueueItem(item)
        } else {
            items[index] = item
        }
    }

    fun reserveItem(): RecordSyncItem? {
        assert(state == State.SYNC)

        return if (items.isEmpty()) {
            null
        } else {
            reservedItem = items.removeAt(0)
            reservedItem
        }
    }

    fun dequeueItem() {
        assert(state == State.SYNC)
        reservedItem = null
    }

    fun releaseItem() {
        assert(state == State.SYNC)

        // The failed item goes back to the head regardless of priority, so it runs first on retry.
        items.add(0, reservedItem!!)
        reservedItem = null
    }

    private fun insertionIndexFor(item: RecordSyncItem): Int =
        items.binarySearch(item, comparator)
            .let { if (it < 0) it.inv() else it }
}
