package com.pelvonia.hawking.views

import com.pelvonia.synkron.util.Notification

/**
 * A getter, so every access builds a new Name from this fixed string.
 */
val Notification.Name.Companion.SUB_QUERY_START_EDITING: Notification.Name
    get() = Notification.Name("SUB_QUERY_START_EDITING")
val Notification.Name.Companion.SUB_QUERY_PREPARE_FOR_REUSE: Notification.Name
    get() = Notification.Name("SUB_QUERY_PREPARE_FOR_REUSE")
