package com.pelvonia.hawking.model.property

/**
 * Resolves a value for the record described by the given context.
 */
interface Property {
    fun value(context: PropertyContext): Any?
}
