/*
 * An exception carrying the reason a collection operation failed; Modified also records whether
 * the record was deleted.
 */
package com.pelvonia.synkron.model.collection

class CollectionException(val type: ErrorType) : Exception() {
    sealed class ErrorType {
        class Modified(val deleted: Boolean) : ErrorType()
        object Denied : ErrorType()
        object Conflicted : ErrorType()
        object NotFound : ErrorType()
    }
}
