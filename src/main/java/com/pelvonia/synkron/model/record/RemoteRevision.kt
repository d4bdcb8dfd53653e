package com.pelvonia.synkron.model.record

/**
 * Represents revision of a record that is stored on the server.
 */
data class RemoteRevision(val recordHash: String) : Revision
