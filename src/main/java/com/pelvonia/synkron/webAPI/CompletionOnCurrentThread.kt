package com.pelvonia.synkron.webAPI

import com.pelvonia.synkron.util.Either

/**
 * A completion handler; the web API calls it on its completion executor (the main thread by default).
 */
typealias CompletionOnCurrentThread<T> = (T) -> Unit

/**
 * The completion of a web API call: the Exception on failure, the result on success.
 */
typealias APIResult<T> = CompletionOnCurrentThread<Either<Exception, T>>
