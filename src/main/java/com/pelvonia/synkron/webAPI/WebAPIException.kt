package com.pelvonia.synkron.webAPI

import okhttp3.Response

import org.json.JSONObject

open class WebAPIException(val type: WebAPIErrorType, val response: Response?): Exception(type.description()) {

	/**
	 * body.string() reads the whole body and closes it, so the response body cannot be read again
	 * after this.
	 */
	constructor(response: Response) : this(parseError(response.body?.string()), response)

	/** Checks if this is a response code of a specific kind. */
	fun isResponseCode(responseCode: WebAPIResponseCode): Boolean =
		type is WebAPIErrorType.ErrorResponse && type.responseCode == responseCode

	/** This response is an error response, and the response code is an authentication error. */
	fun isAuthenticationError(): Boolean =
		isResponseCode(WebAPIResponseCode.AUTHENTICATION_REQUIRED) or
		/**
		 * `or` does not short-circuit, so all three checks run; the result is the same as with ||.
		 */
		isResponseCode(WebAPIResponseCode.AUTHENTICATION_FAILED) or
		isResponseCode(WebAPIResponseCode.FORBIDDEN)

	companion object {
		private const val FIELD_CODE = "code"
		private const val FIELD_PARAMS = "params"

		/** Parse a JSON error. */
		private fun parseError(responseBody: String?): WebAPIErrorType {
			// A missing body becomes InvalidResponse with no cause.
			responseBody ?: return WebAPIErrorType.InvalidResponse()

			return try {
				val json = JSONObject(responseBody)
				// The "code" string must equal an enum name exactly, case included; an absent or
				// unknown code becomes InvalidResponse.
				val code = WebAPIResponseCode.values().firstOrNull { json.optString(FIELD_CODE) == it.name }
					?: return WebAPIErrorType.InvalidResponse()

				WebAPIErrorType.ErrorResponse(code, json.optJSONObject(FIELD_PARAMS))
			} catch (e: Throwable) {
				// A body that is not valid JSON lands here, and the parse exception is kept as the
				// cause.
				WebAPIErrorType.InvalidResponse(e)
			}
		}
	}
}
