/*
 * Routes posted notifications to handlers registered under the same Name, optionally filtered by
 * sender. addObserver returns the Observer token that removeObserver needs later.
 */
package com.pelvonia.synkron.util

class NotificationCenter {
    companion object {
        val defaultCenter = NotificationCenter()
    }

    private val observers: MutableMap<Notification.Name, MutableList<Observer>> = mutableMapOf()

    data class Observer(
        internal val name: Notification.Name,
        internal val sender: Any?,
        internal val handler: (Notification) -> Unit
    )

    fun addObserver(name: Notification.Name, sender: Any?, handler: (Notification) -> Unit): Observer {
        val observer = Observer(name, sender, handler)
        // The first observer for a name creates its list and later ones append, so registering
        // twice makes the handler fire twice.
        if (!observers.containsKey(name)) {
            observers[name] = mutableListOf(observer)
        } else {
            observers[name]?.add(observer)
        }
        return observer
    }

    fun removeObserver(observer: Observer) {
        // Removes one equal entry; an emptied list stays in the map.
        observers[observer.name]?.remove(observer)
    }

    fun postNotification(notification: Notification) {
        val notificationObservers = observers[notification.name] ?: return
        // Create a copy of the list to allow observers to remove themselves during the loop
        notificationObservers.toList().forEach { observer ->
            if (observer.sender == null || observer.sender === notification.sender) {
                // An observer with a null sender gets every post; otherwise the sender must be the
                // same instance, not merely an equal one.
                observer.handler(notification)
            }
        }
    }

    fun postNotification(name: Notification.Name, sender: Any?, params: Map<Notification.ParamKey, Any>? = null) {
        postNotification(Notification(name, sender, params))
    }
}
