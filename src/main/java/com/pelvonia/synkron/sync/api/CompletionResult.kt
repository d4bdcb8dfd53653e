/*
 * Result of one item: a null exception means success, and otherwise retry chooses a delayed
 * requeue over error handling.
 */
package com.pelvonia.synkron.sync.api

data class CompletionResult(val exception: Exception?, val retry: Boolean)
