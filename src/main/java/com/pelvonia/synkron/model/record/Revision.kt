package com.pelvonia.synkron.model.record

/**
 * Represents revision of a [Record].
 *
 * @see [RemoteRevision]
 */
interface Revision
