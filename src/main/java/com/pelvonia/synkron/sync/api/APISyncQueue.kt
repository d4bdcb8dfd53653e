/*
 * Keeps sync items in order. Normal items join the back and immediate ones jump to the front.
 * Dequeue returns null when the queue is empty.
 */
package com.pelvonia.synkron.sync.api

class APISyncQueue {
    private val items = mutableListOf<APISyncItem>()

    fun enqueueItem(item: APISyncItem, immediate: Boolean = false) {
        if (immediate) {
            items.add(0, item)
        } else {
            items.add(item)
        }
    }

    fun dequeueItem(): APISyncItem? {
        return if (items.isEmpty()) null else items.removeAt(0)
    }
}
