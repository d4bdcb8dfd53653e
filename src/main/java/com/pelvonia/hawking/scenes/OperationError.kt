/*
 * Exception whose type defaults to UNSUPPORTED, its only error type.
 */
package com.pelvonia.hawking.scenes

class OperationError(val type: ErrorType = ErrorType.UNSUPPORTED) : Exception() {
    enum class ErrorType {
        UNSUPPORTED
    }
}
