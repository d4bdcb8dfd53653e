/*
 * An exception whose only error type marks an invalid user.
 */
package com.pelvonia.synkron.model.collection

class CollectionUserException(val type: ErrorType) : Exception() {
    enum class ErrorType { INVALID_USER }
}
