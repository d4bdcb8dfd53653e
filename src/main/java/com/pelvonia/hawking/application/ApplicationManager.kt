package com.pelvonia.hawking.application

import com.pelvonia.synkron.util.Notification

val Notification.Name.Companion.NEW_VERSION_AVAILABLE: Notification.Name get() = Notification.Name("NEW_VERSION_AVAILABLE")

val Notification.ParamKey.Companion.APPLICATION_ID_USER_INFO_KEY: Notification.ParamKey get() = Notification.ParamKey("APPLICATION_ID_USER_INFO_KEY")
