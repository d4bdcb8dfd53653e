/*
 * Two flags describing a record's state; as a data class it gets value equality and copy.
 */
package com.pelvonia.synkron.model

data class RecordStatus(
    val local: Boolean,
    val hasAttachmentError: Boolean)
