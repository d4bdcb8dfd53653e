/*
 * Adds the notification name and the two user-info keys that ServiceManager uses when it posts a
 * service state change, as extension properties on the companion objects. Each getter builds a new
 * value from a fixed string.
 */
@file:JvmName("ServiceManagerKt")

package com.pelvonia.hawking.services

import com.pelvonia.synkron.util.Notification

val Notification.Name.Companion.SERVICE_MANAGER_SERVICE_STATE_CHANGED
    get() = Notification.Name("SERVICE_MANAGER_SERVICE_STATE_CHANGED")

val Notification.ParamKey.Companion.SERVICE_MANAGER_SERVICE_ID_USER_INFO_KEY
    get() = Notification.ParamKey("SERVICE_MANAGER_SERVICE_ID_USER_INFO_KEY")

val Notification.ParamKey.Companion.SERVICE_MANAGER_STATE_USER_INFO_KEY
    get() = Notification.ParamKey("SERVICE_MANAGER_STATE_USER_INFO_KEY")
