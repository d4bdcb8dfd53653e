/*
 * Errors a Client reports: disconnection, replies that cannot be parsed or lack a code, and server
 * error replies that carry an ErrorResponse. message returns the description text.
 */
package com.pelvonia.synkron.client

import com.pelvonia.synkron.client.response.ErrorResponse
import com.pelvonia.synkron.client.response.ResponseCode

sealed class ClientError: Exception() {
    class Disconnected: ClientError()
    class InvalidResponse: ClientError()
    internal class Response(val errorResponse: ErrorResponse): ClientError()

    val description: String
        get() = when(this) {
            is Disconnected -> {
                "Disconnected"
            }
            is InvalidResponse -> {
                "Invalid response"
            }
            is Response -> {
                "Error response: ${errorResponse.error}"
            }
        }

    override val message: String
        get() = description

    /**
     * Lets callers test for a specific server error code without reaching the internal Response
     * class.
     */
    fun isResponseWithCode(code: ResponseCode): Boolean {
        return when(this) {
            is Response -> {
                this.errorResponse.code == code
            }
            else -> {
                false
            }
        }
    }

    /**
     * Only two Disconnected errors, or two InvalidResponse errors, are equal. A Response error
     * never equals anything, not even itself.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ClientError) return false

        return when(this) {
            is InvalidResponse -> other is InvalidResponse
            is Disconnected -> other is Disconnected
            else -> false
        }
    }
}
