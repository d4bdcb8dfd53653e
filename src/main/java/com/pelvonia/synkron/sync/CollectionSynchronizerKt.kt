/*
 * Notification names posted by CollectionSynchronizer when relaying its record synchronizer's
 * pause and resume.
 */
package com.pelvonia.synkron.sync

import com.pelvonia.synkron.util.Notification

public val Notification.Name.Companion.COLLECTION_SYNCHRONIZER_DID_PAUSE: Notification.Name get() = Notification.Name("COLLECTION_SYNCHRONIZER_DID_PAUSE")
public val Notification.Name.Companion.COLLECTION_SYNCHRONIZER_DID_RESUME: Notification.Name get() = Notification.Name("COLLECTION_SYNCHRONIZER_DID_RESUME")
