package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.util.Notification

/**
 * Each access builds a fresh Name from the same string.
 */
val Notification.Name.Companion.RECORD_SYNCHRONIZER_DID_PAUSE: Notification.Name
    get() = Notification.Name("RECORD_SYNCHRONIZER_DID_PAUSE")

val Notification.Name.Companion.RECORD_SYNCHRONIZER_DID_RESUME: Notification.Name
    get() = Notification.Name("RECORD_SYNCHRONIZER_DID_RESUME")
