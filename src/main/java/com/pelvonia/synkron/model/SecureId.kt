/*
 * Wraps an identifier string; the JSON and display forms both return it unchanged.
 */
package com.pelvonia.synkron.model

data class SecureId(private val id: String) {

    val jsonValue: String
        get() = id

    val stringRepresentation: String
        get() = id
}
