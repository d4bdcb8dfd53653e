/*
 * Classifies why a web API call failed, and description gives the exception message for each kind.
 * Every kind compares by identity: the plain classes do so by default, and ServerError and
 * UnknownError override equals the same way. So two separate instances are never equal.
 */
package com.pelvonia.synkron.webAPI

import org.json.JSONObject

sealed class WebAPIErrorType {

	fun description() = when (this) {
			is ErrorResponse -> "Error response: $responseCode"
			is ServerError -> "Server error"
			is InvalidResponse -> "Invalid response: $throwable"
			is UnknownError -> "Unknown error"
		}

	class ErrorResponse(val responseCode: WebAPIResponseCode, val body: JSONObject? = null)
		: WebAPIErrorType()

	class ServerError: WebAPIErrorType() {
		override fun equals(other: Any?): Boolean = this === other
		override fun hashCode(): Int = System.identityHashCode(this)
	}

	class InvalidResponse(val throwable: Throwable? = null)
		: WebAPIErrorType()

	class UnknownError: WebAPIErrorType() {
		override fun equals(other: Any?): Boolean = this === other
		override fun hashCode(): Int = System.identityHashCode(this)
	}
}
