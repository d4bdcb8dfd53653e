/*
 * Implements WebAPI over OkHttp. Each call builds a URL from the connection config and a request
 * with a JSON or file body and common headers, then hands it to sendRequest. sendRequest enqueues
 * the call and routes the HTTP status to a mapper or a WebAPIException. It then closes the
 * response and posts the Either to the completion executor, skipping it if the call was canceled.
 * Requests built by buildAuthorizedRequest carry an Authorization header whenever a credential is
 * held; authenticate and verifySAML use buildRequest, which never adds one. The companion's webApi
 * discovers an application from a bare URL and returns a new instance configured for it.
 */
package com.pelvonia.synkron.webAPI

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import android.webkit.MimeTypeMap
import com.pelvonia.synkron.client.ClientConfig
import com.pelvonia.synkron.model.AppToken
import com.pelvonia.synkron.model.Application
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.NotificationEndpoint
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.util.DefaultTimezoneProvider
import com.pelvonia.synkron.util.Device
import com.pelvonia.synkron.util.DeviceId
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Executor
import com.pelvonia.synkron.util.MainThreadExecutor
import com.pelvonia.synkron.util.TimezoneProvider
import com.pelvonia.synkron.util.UserAgent
import com.pelvonia.synkron.util.okhttp.OkHttpFactory
import java.io.File
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

private val deviceIdHeader = "Hawking-Device-ID"

/**
 * Always produces a credentialed instance with the default timezone provider and a main-thread
 * completion executor.
 */
val defaultWebAPIFactory: (
    config: ConnectionConfig,
    credential: Credential,
    proxyAuthentication: ProxyAuthentication? ) -> WebAPI = { config,
                                                              credential,
                                                              proxyAuthentication ->

    DefaultWebAPI(
        config,
        credential,
        proxyAuthentication
    )
}

/**
 * credential may be null; then no Authorization header is sent, and the methods that force-unwrap
 * it throw NullPointerException before any request is made.
 */
class DefaultWebAPI(
        private val timezoneProvider: TimezoneProvider,
        override val config: ConnectionConfig,
        private val credential: Credential?,
        private val authentication: ProxyAuthentication?,
        private val completionExecutor: Executor
) : WebAPI {

	/**
	 * webApi uses this constructor to create an instance without a credential right after
	 * discovery.
	 */
	constructor(config: ConnectionConfig, authentication: ProxyAuthentication?) : this(DefaultTimezoneProvider(), config, null, authentication, MainThreadExecutor())

	constructor(config: ConnectionConfig, credential: Credential, authentication: ProxyAuthentication?) : this(DefaultTimezoneProvider(), config, credential, authentication, MainThreadExecutor())

	/**
	 * The web API client
	 */
	private val client by lazy { OkHttpFactory.buildAPIClient(authentication) }

	/**
	 * Posts the name, password and current device as JSON with requestAppToken set. It goes
	 * through buildRequest, so no Authorization header is attached even when a credential is held.
	 */
	override fun authenticate(username: String, password: String, completion: APIResult<Pair<AuthenticatedUser, AppToken>>): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("sessions"))
		val body = JSONObject(mapOf(
				"name" to username,
				"password" to password,
				"device" to Device.current.jsonObject,
				"requestAppToken" to true
		)).toString().toRequestBody(JSON)
		val request = buildRequest(url, HttpMethod.POST, config.deviceId, body)
		return sendRequest(client.newCall(request), { response ->
			val jsonObject = JSONObject(response.body?.string()!!)
			// getJSONObject throws if user or appToken is missing; sendRequest catches that and
			// reports InvalidResponse.
			Pair(
					AuthenticatedUser.build(jsonObject.getJSONObject("user")),
					AppToken.build(jsonObject.getJSONObject("appToken")))
		}, completionExecutor, completion)
	}

	/**
	 * Same body shape and response mapping as authenticate, without name and password, posted to
	 * samlLogins/<loginId>/verify.
	 */
	override fun verifySAML(loginId: String, completion: APIResult<Pair<AuthenticatedUser, AppToken>>): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("samlLogins", loginId, "verify"))
		val body = JSONObject(mapOf(
				"device" to Device.current.jsonObject,
				"requestAppToken" to true
		)).toString().toRequestBody(JSON)
		val request = buildRequest(url, HttpMethod.POST, config.deviceId, body)
		return sendRequest(client.newCall(request), { response ->
			val jsonObject = JSONObject(response.body?.string()!!)
			Pair(
					AuthenticatedUser.build(jsonObject.getJSONObject("user")),
					AppToken.build(jsonObject.getJSONObject("appToken")))
		}, completionExecutor, completion)
	}

	override fun application(completion: APIResult<Application>) = sendRequest(client.newCall(buildAuthorizedRequest(buildURL(emptyList()), HttpMethod.GET)),
			{ response -> Application.build(JSONObject(response.body?.string()!!)) }, completionExecutor, completion)

	/**
	 * Same root URL as application; only the Accept header differs, and the raw body bytes are
	 * returned instead of parsed JSON.
	 */
	override fun applicationPackage(completion: APIResult<ByteArray>) = sendRequest(client.newCall(buildAuthorizedRequest(
			buildURL(emptyList()),
			HttpMethod.GET,
			concatWith = mapOf("Accept" to "application/x-hawking-application"))),
			{ response -> response.body?.byteStream()?.readBytes()!! }, completionExecutor, completion)

	override fun applicationEndpoint(completion: APIResult<ClientConfig>): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("endpoint"))
		val call = client.newCall(buildAuthorizedRequest(url, HttpMethod.GET))
		return sendRequest(call, { response ->
			val configJson = JSONObject(response.body?.string()!!)
			// Puts this device's id into the endpoint JSON, adding or replacing the deviceId
			// entry, before ClientConfig.build reads it.
			configJson.put("deviceId", config.deviceId.stringRepresentation)
			ClientConfig.build(configJson)
		}, completionExecutor, completion)
	}

	override fun logo(completion: APIResult<ByteArray>) = sendRequest(client.newCall(
			buildAuthorizedRequest(buildURL(pathComponents = listOf("logo", "large")), HttpMethod.GET)),
			{ response -> response.body?.byteStream()?.readBytes()!! }, completionExecutor, completion)

	override fun currentUser(completion: APIResult<AuthenticatedUser>): WebAPIAsync {
		return sendRequest(client.newCall(buildAuthorizedRequest(buildURL(listOf(
				"users",
				credential?.userId?.stringRepresentation ?: ""
		)), HttpMethod.GET)), { response ->
			AuthenticatedUser.build(JSONObject(response.body?.string()!!))
		}, completionExecutor, completion)
	}

	/**
	 * The body must be a JSON array; each element is re-serialized and parsed into a User, keeping
	 * the server's order.
	 */
	override fun users(completion: APIResult<List<User>>): WebAPIAsync = sendRequest(client.newCall(
			buildAuthorizedRequest(buildURL(pathComponents = listOf("users")), HttpMethod.GET)),
			{ response ->
				val array = JSONArray(response.body?.string()!!)
				(0 until array.length()).map {
					User.build(JSONObject(array.getJSONObject(it).toString()))
				}
			}, completionExecutor, completion)

	/**
	 * With an etag, If-None-Match is sent. A 304 falls into sendRequest's non-2xx branch and
	 * arrives as a WebAPIException, not as a success. On 2xx the pair holds the image bytes and
	 * the ETag header, or null when there is none.
	 */
	override fun avatar(user: LocalId, etag: String?, completion: APIResult<Pair<ByteArray, String?>>) = sendRequest(
			client.newCall(buildAuthorizedRequest(buildURL(pathComponents = listOf("users", user.stringRepresentation, "avatar", "medium")),
					HttpMethod.GET, concatWith = if (etag != null) mapOf("If-None-Match" to etag) else null)),
			{ response ->
				Pair(
						response.body?.byteStream()?.readBytes()!!,
						response.header("ETag")
				)
			}, completionExecutor, completion)


	/**
	 * Query and timezone go as the search and timezone query parameters; the result is the count
	 * field of the JSON body.
	 */
	override fun numberOfRecords(collectionId: LocalId, query: Query, completion: APIResult<Int>): WebAPIAsync {
		val url = buildURL(
				pathComponents = listOf("collections", collectionId.stringRepresentation, "records", "count"),
				queryParams = mapOf(
						"search" to query.stringRepresentation,
						"timezone" to timezoneProvider.current()
				)
		)
		return sendRequest(client.newCall(
				buildAuthorizedRequest(url, HttpMethod.GET)
		), { response -> JSONObject(response.body?.string()!!).getInt("count") }, completionExecutor, completion)
	}

	/**
	 * Reads the whole body into memory; size is the number of bytes read, and a missing content
	 * type becomes application/octet-stream.
	 */
	override fun attachment(collectionId: LocalId, attachmentId: GlobalId, completion: (Either<Exception, Pair<RemoteAttachment, ByteArray>>) -> Unit) = sendRequest(
			client.newCall(buildAuthorizedRequest(urlForAttachment(collectionId, attachmentId), HttpMethod.GET)),
			{ response ->
				val byteArray = response.body?.byteStream()?.readBytes()!!
				val mediaType = response.body?.contentType()
				val attachment = RemoteAttachment(
						name = filenameForAttachment(response, attachmentId),
						contentType = mediaType?.toString() ?: "application/octet-stream",
						size = byteArray.size.toLong(),
						id = attachmentId
				)
				Pair(attachment, byteArray)
			}, completionExecutor, completion)

	/**
	 * Synchronous, and the same path that insertAttachment uploads to.
	 */
	override fun urlForAttachment(collectionId: LocalId, attachmentId: GlobalId): String {
		return buildURL(
				pathComponents = listOf("collections", collectionId.stringRepresentation, "attachments", attachmentId.stringRepresentation)
		)
	}

	override fun insertAttachment(
			collectionId: LocalId,
			attachmentId: GlobalId,
			name: String,
			contentType: String,
			file: File,
			completion: APIResult<RemoteAttachment>
	): WebAPIAsync {
		val url = buildURL(
				pathComponents = listOf("collections", collectionId.stringRepresentation, "attachments", attachmentId.stringRepresentation)
		)
		// The guess uses only the file name's extension; an unknown one yields null, so the body
		// then has no media type.
		val type: String? = URLConnection.guessContentTypeFromName(file.name)
		val mediaType = type?.toMediaTypeOrNull()
		val body = file.asRequestBody(mediaType)
		// The Content-Type header comes from the contentType argument, and Content-Disposition
		// carries name, which can differ from the file's own name.
		val request = buildAuthorizedRequest(url, HttpMethod.PUT, body = body, concatWith = mapOf(
				"Content-Disposition" to contentDisposition(name)
		), contentType = contentType)

		return sendRequest(client.newCall(request),
				{ response -> RemoteAttachment.build(JSONObject(response.body?.string()!!)) }, completionExecutor, completion)
	}

	override fun thumbnail(collectionId: LocalId, attachmentId: GlobalId, size: ThumbnailSize, completion: APIResult<ByteArray>): WebAPIAsync {
		val url = buildURL(
				pathComponents = listOf("collections", collectionId.stringRepresentation, "thumbnails",
						attachmentId.stringRepresentation, size.name)
		)
		val request = buildAuthorizedRequest(url, HttpMethod.GET)
		return sendRequest(client.newCall(request),
				{ response -> response.body?.byteStream()?.readBytes()!! },
				completionExecutor, completion
		)
	}

	/**
	 * Builds the name from the attachment id plus an extension looked up for the response media
	 * type. For image/png the result is <id>.png; with no media type or no known extension the
	 * bare id is used.
	 */
	private fun filenameForAttachment(response: Response, attachmentId: GlobalId): String {
		val disposition = response.header("Content-Disposition")
		if (disposition != null) {
			handleContentDispositionHeader(disposition)
		}
		val mimetype = response.body?.contentType()?.toString()
		return if (mimetype == null)
			attachmentId.stringRepresentation
		else {
			MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype)?.let {
				"${attachmentId.stringRepresentation}.$it"
			} ?: attachmentId.stringRepresentation
		}
	}

	/**
	 * Extracts a filename from a Content-Disposition value, and the extended filename* form wins.
	 * For attachment; filename*=utf-8''my%20file.pdf the text after '' is my%20file.pdf, which
	 * decodes to my file.pdf. Otherwise the quoted filename= value is returned, e.g. a.txt; if
	 * neither pattern matches, the header comes back unchanged.
	 */
	fun handleContentDispositionHeader(disposition: String) =
			Regex("(?i)^.*filename\\*=\"?(utf-8[^\";]+)\"?.*").find(disposition)?.let { match ->
				val value = match.groupValues.lastOrNull()?.replace("+", "%2B") ?: ""
				URLDecoder.decode(value.substring(value.indexOf("''") + 2), "UTF-8")
			} ?: Regex("(?i)^.*filename=\"?(.*)\"").replaceFirst(disposition, "$1")

	/**
	 * Recipients are sent as a JSON array of their id strings; the mapper ignores the body, so any
	 * 2xx completes with Unit.
	 */
	override fun sendMessage(recipients: List<User>, subject: String, messageBody: String, sendCopyToSelf: Boolean, completion: APIResult<Unit>): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("messages"))
		val recipientIds = recipients.map { it.id.stringRepresentation }
		val body = JSONObject(mapOf(
				"recipientIds" to recipientIds,
				"subject" to subject,
				"body" to messageBody,
				"sendCopyToSelf" to sendCopyToSelf
		)).toString().toRequestBody(JSON)
		return sendRequest(client.newCall(
				buildAuthorizedRequest(url, HttpMethod.POST, body)
		), { }, completionExecutor, completion)
	}

	override fun createNotificationEndpoint(token: String, completion: (Either<Exception, NotificationEndpoint>) -> Unit): WebAPIAsync {
		// The endpoint lives under the user's path, so a missing credential throws here
		// synchronously.
		val url = buildURL(pathComponents = listOf("users", credential!!.userId.stringRepresentation, "notificationEndpoints"))
		val body = JSONObject(mapOf("token" to token, "os" to NOTIFICATION_OS_PARAM)).toString().toRequestBody(JSON)
		val request = buildAuthorizedRequest(url, HttpMethod.POST, body)
		return sendRequest(client.newCall(request), {
			NotificationEndpoint.build(JSONObject(it.body?.string()!!))
		}, completionExecutor = completionExecutor, completion = completion)
	}


	override fun updateNotificationEndpoint(id: String, token: String, completion: (Either<Exception, NotificationEndpoint>) -> Unit): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("users", credential!!.userId.stringRepresentation, "notificationEndpoints", id))
		val body = JSONObject(mapOf("token" to token, "os" to NOTIFICATION_OS_PARAM)).toString().toRequestBody(JSON)
		val request = buildAuthorizedRequest(url, HttpMethod.PUT, body)
		return sendRequest(client.newCall(request), {
			NotificationEndpoint.build(JSONObject(it.body?.string()!!))
		}, completionExecutor = completionExecutor, completion = completion)
	}

	override fun deleteNotificationEndpoint(id: String, completion: (Either<Exception, Unit>) -> Unit): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("users", credential!!.userId.stringRepresentation, "notificationEndpoints", id))
		val request = buildAuthorizedRequest(url, HttpMethod.DELETE)
		return sendRequest(client.newCall(request), {}, completionExecutor = completionExecutor, completion = completion)
	}

	override fun resetPassword(email: String, completion: (Either<Exception, Unit>) -> Unit): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("passwordRecoveringTokens"))
		val body = JSONObject(mapOf("email" to email)).toString().toRequestBody(JSON)
		// Goes through buildAuthorizedRequest, so Authorization is added only if this instance
		// holds a credential.
		val request = buildAuthorizedRequest(url, HttpMethod.POST, body)
		return sendRequest(client.newCall(request), { }, completionExecutor = completionExecutor, completion = completion)
	}

	override fun setPassword(password: String, currentPassword: String, completion: (Either<Exception, Unit>) -> Unit): WebAPIAsync {
		val url = buildURL(pathComponents = listOf("users", credential!!.userId.stringRepresentation))
		val body = JSONObject(mapOf("password" to password, "currentPassword" to currentPassword)).toString().toRequestBody(JSON)
		val request = buildAuthorizedRequest(url, HttpMethod.PUT, body)
		return sendRequest(client.newCall(request), { }, completionExecutor = completionExecutor, completion = completion)
	}

	/**
	 * Creates a request with a authentication header (if credentials are available) with the given concat headers and body
	 */
	private fun buildAuthorizedRequest(
			url: String,
			method: HttpMethod,
			body: RequestBody? = null,
			concatWith: Map<String, String>? = null,
			contentType: String = "application/json; charset=utf-8"): Request {
		// OkHttp's method() rejects a null body for POST and PUT and a body for GET, so callers
		// must pair method and body accordingly.
		return Request.Builder()
				.url(url)
				.method(method.name, body)
				.headers(headersWithAuthentication(concatWith, contentType))
				.build()
	}

	private fun headersWithAuthentication(
			concatWith: Map<String, String>?,
			contentType: String
	): Headers {
		val mutableHeaders = mutableMapOf<String, String>()
		if (credential != null) {
			// Authorization is set first, so an entry of the same name in concatWith replaces it.
			mutableHeaders["Authorization"] = credential.authorizationHeader().toString()
		}
		if (concatWith != null) {
			mutableHeaders.putAll(concatWith)
		}

		// This merged map is passed to headers as its concatWith, so it also overrides the default
		// Content-Type, User-Agent and device id entries.
		return headers(mutableHeaders, contentType, config.deviceId)
	}

	private fun buildURL(
			pathComponents: List<String>,
			queryParams: Map<String, String>? = null
	): String =
			with(config.webAPIUrl()) {
				// Segments are appended in list order, e.g. collections, c1, records, count gives
				// <webAPIUrl>/collections/c1/records/count; query parameters follow in map order.
				pathComponents.forEach { appendPath(it) }
				queryParams?.forEach { appendQueryParameter(it.key, it.value) }
				this.build().toString()
			}

	/**
	 * Plain names are sent as is, others are percent-encoded in the extended filename* form
	 */
	private fun contentDisposition(name: String): String =
			"attachment; " + if (Regex("^[A-Za-z0-9._-]*$").matchEntire(name) != null)
				"filename=\"$name\""
			else
				"filename*=utf-8''${encodeUTF8(name)}"

	/**
	 * URLEncoder encodes a space as +, so + becomes %20; a literal plus is already %2B and stays
	 * as it is. Example: my file.pdf gives my%20file.pdf.
	 */
	fun encodeUTF8(name: String): String = URLEncoder.encode(name, "UTF-8").replace("+", "%20")

	/**
	 * the http method
	 */
	enum class HttpMethod { POST, PUT, GET, DELETE, PATCH }

	/**
	 * The request plumbing lives here so that webApi can use it before any instance exists.
	 */
	companion object {
		/**
		 * The media type of json
		 */
		private val JSON = "application/json; charset=utf-8".toMediaType()

		/**
		 * The value for notification endpoint os parameter to be sent to the web api
		 */
		private const val NOTIFICATION_OS_PARAM = "android"

		/**
		 * Receive the configuration for an hawking server
		 */
		fun webApi(
				url: URL, deviceId: DeviceId,
				authentication: ProxyAuthentication?,
				completion: APIResult<Pair<WebAPI, Application>>
		): WebAPIAsync {
			// Discovery uses its own client with the same proxy settings.
			val client = OkHttpFactory.buildAPIClient(authentication)
			val request = buildRequest(url.toString(), HttpMethod.GET, deviceId, concatWith = mapOf("Accept" to "application/json"))
			return sendRequest(
					client.newCall(request),
					{ response -> Application.build(JSONObject(response.body?.string()!!)) },
					MainThreadExecutor(),
					{ callResult ->
						when (callResult) {
							is Either.Right -> {
								val application = callResult.right
								val host = url.host
								val port = url.port.let { if (it == -1) if (url.protocol == "https") 443 else 80 else it }
								val isSecure = url.protocol == "https"
								val config = ConnectionConfig(host, port, isSecure, application.id, application.version, deviceId)
								// The new instance holds no credential, so its requests carry no
								// Authorization header.
								val webApi = DefaultWebAPI(config, authentication)
								completion(Either.Right(Pair(webApi, application)))
							}
							is Either.Left -> {
								val error = callResult.left
								completion(Either.Left(error))
							}
						}
					}
			)
		}

		private fun buildRequest(
				url: String,
				method: HttpMethod,
				deviceId: DeviceId,
				body: RequestBody? = null,
				concatWith: Map<String, String>? = null,
				contentType: String = "application/json; charset=utf-8"): Request {
			return Request.Builder()
					.url(url)
					.method(method.name, body)
					.headers(headers(concatWith, contentType, deviceId))
					.build()
		}

		/**
		 * Builds the headers for the request
		 */
		private fun headers(concatWith: Map<String, String>?, contentType: String, deviceId: DeviceId): Headers {
			// Defaults come first and concatWith is applied with putAll, so a caller entry with
			// the same key overrides a default. Keys are compared as written, so a differently
			// cased name is added alongside the default.
			val mutableHeaders = mutableMapOf("Content-Type" to contentType, "User-Agent" to UserAgent.USER_AGENT,
					"Hawking-Device-ID" to deviceId.stringRepresentation)
			if (concatWith != null) {
				mutableHeaders.putAll(concatWith)
			}
			return mutableHeaders.toHeaders()
		}

		/**
		 * Enqueues the call, so the response arrives on an OkHttp background thread. Mapping runs
		 * there, and only the finished Either is posted to completionExecutor. Returns at once
		 * with the call wrapped in WebAPIAsync.
		 */
		private fun <ResponseType> sendRequest(
				call: Call,
				responseMapper: (response: Response) -> ResponseType,
				completionExecutor: Executor,
				completion: (res: Either<Exception, ResponseType>) -> Unit
		): WebAPIAsync {
			call.enqueue(object : Callback {
				override fun onFailure(call: Call, e: IOException) {
					// A canceled call also fails with IOException; returning here means completion
					// never runs for it.
					if (call.isCanceled()) {
						return
					}
					dispatchResult(call, completionExecutor) { completion(Either.Left(e)) }
				}

				override fun onResponse(call: Call, response: Response) {
					if (call.isCanceled()) {
						return
					}
					// use closes the response once the result is built, so the mapper must read
					// the body here.
					val result: Either<Exception, ResponseType> = response.use { responseObject ->
						// get the response status
						val status = responseObject.code
						// 2xx goes to the mapper and 5xx to ServerError. Anything else, 3xx and
						// 4xx included, goes to WebAPIException(response), which parses the body's
						// code field into an ErrorResponse.
						when (status) {
							in 200..299 -> {
								try {
									Either.Right(responseMapper(response))
								} catch (e: Throwable) {
									e.printStackTrace()
									// Any mapper failure, such as a missing JSON field or a null
									// body hitting !!, becomes InvalidResponse instead of escaping
									// onto the OkHttp thread.
									Either.Left(WebAPIException(WebAPIErrorType.InvalidResponse(e), response))
								}
							}
							in 500..599 ->
								Either.Left(WebAPIException(WebAPIErrorType.ServerError(), response))
							else ->
								Either.Left(WebAPIException(response))
						}
					}
					dispatchResult(call, completionExecutor) { completion(result) }
				}
			})
			return WebAPIAsync(call)
		}

		private fun dispatchResult(call: Call, executor: Executor, runnable: Runnable) {
			executor.postImmediate(Runnable {
				// Cancellation is checked again when the executor runs, since the call may be
				// canceled after the response arrived.
				if (!call.isCanceled()) {
					runnable.run()
				}
			})
		}

	}
}
