/*
 * An exception that carries a failure category and an optional message.
 */
package com.pelvonia.hawking.context

class SynchronizerManagerError(val type: Type, message: String? = null) : Exception(message) {

    enum class Type {
        APPLICATION_NOT_FOUND,
        AUTHENTICATION_FAILED,
        OTHER
    }
}
