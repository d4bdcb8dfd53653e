/*
 * Names of the four notifications that DefaultAPISynchronizer posts: active and inactive as
 * processing starts and stops, and pause and resume while it waits for connectivity after an
 * error.
 */
@file:JvmName("NetworkKt")

package com.pelvonia.synkron.sync

import com.pelvonia.synkron.util.Notification

val Notification.Name.Companion.NETWORK_WILL_BECOME_ACTIVE: Notification.Name
    get() = Notification.Name("NETWORK_WILL_BECOME_ACTIVE")

val Notification.Name.Companion.NETWORK_DID_BECOME_INACTIVE: Notification.Name
    get() = Notification.Name("NETWORK_DID_BECOME_INACTIVE")

val Notification.Name.Companion.NETWORK_WILL_PAUSE: Notification.Name
    get() = Notification.Name("NETWORK_WILL_PAUSE")

val Notification.Name.Companion.NETWORK_DID_RESUME: Notification.Name
    get() = Notification.Name("NETWORK_DID_RESUME")
