/*
 * Holds a value and synchronously pushes every assignment to subscribers in subscription order,
 * even when the value has not changed.
 */
package com.pelvonia.synkron.util

class PublishSubject<Value>(
    value: Value
) {
    interface Subscriber<Value> {
        fun didChange(newValue: Value?)
    }
    var value: Value = value
        set(value) {
            field = value
            didChange()
        }
    private val subscribers = ArrayList<Subscriber<Value>>()

    init {
        // Goes through the setter while the subscriber list is still empty, so no one is notified.
        this.value = value
    }

    fun didChange() {
        subscribers.forEach { it.didChange(value) }
    }

    fun subscribe(subscriber: Subscriber<Value>, dispatchImmediately: Boolean = true) {
        subscribers.add(subscriber)
        if (dispatchImmediately) {
            subscriber.didChange(value)
        }
    }

    fun unSubscribe(subscriber: Subscriber<Value>) {
        subscribers.remove(subscriber)
    }

    fun dispose() {
        subscribers.clear()
    }
}
