/*
 * Exception that carries a failure Type plus the Context needed to turn that type into a localized
 * message.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R

class PrintOperationException(
    val type: Type,
    private val context: Context
) : Exception() {

    enum class Type {
        UNSUPPORTED_PRINTER,
        INVALID_LOG_COLLECTION
    }

    /**
     * Looked up from string resources each time it is read, rather than stored when the exception
     * is built.
     */
    override val message: String
        get() = when (type) {
            Type.UNSUPPORTED_PRINTER -> context.getString(R.string.error_message_unsupported_printer)
            Type.INVALID_LOG_COLLECTION -> context.getString(R.string.error_message_invalid_log_collection)
        }
}
