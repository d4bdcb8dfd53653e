/*
 * Carries why a field print failed as a Type, with no message or cause.
 */
package com.pelvonia.hawking.fields

class FieldPrinterException(val type: Type) : RuntimeException() {

    enum class Type {
        NOT_FOUND,
        INVALID_CONTENT,
        PRINTER_NOT_SUPPORTED
    }

}
