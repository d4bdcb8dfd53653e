/*
 * Pairs a request with its optional seq and the callback that receives either the error or the
 * parsed response.
 */
package com.pelvonia.synkron.client

import com.pelvonia.synkron.client.request.Request
import com.pelvonia.synkron.client.response.Response
import com.pelvonia.synkron.util.Either

internal data class OngoingRequest(
    val request: Request,
    val seq: String?,
    val completion: (Either<Throwable, Response>) -> Unit
)
