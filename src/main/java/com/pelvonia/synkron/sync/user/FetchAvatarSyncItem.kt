/*
 * Fetches one user's avatar through the web API and stores the image and its eTag in the Users
 * model, then reports to the completion callback. The returned WebAPIAsync handle is what
 * UserSyncItem keeps so that the request can be cancelled.
 */
package com.pelvonia.synkron.sync.user

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

internal class FetchAvatarSyncItem(
    val userId: LocalId,
    val eTag: String?,
) : UserSyncItem() {

    override fun internalProcessWithUsers(
        users: Users,
        webAPI: WebAPI,
        completion: (CompletionResult?) -> Unit,
    ): WebAPIAsync? = webAPI.avatar(userId, eTag) {
        when(it) {
            is Either.Right -> {
                // This eTag from the response shadows the constructor's eTag, so the tag stored is
                // the one the server returned.
                val (data, eTag) = it.right
                users.setAvatar(userId, data, eTag)
                completion(null)
            }
            is Either.Left -> {
                val error = it.left
                if (error is WebAPIException && error.isResponseCode(WebAPIResponseCode.USER_NOT_FOUND)) {
                    // No user - no avatar - no problem
                    completion(null)
                } else {
                    completion(CompletionResult(error, false))
                }
            }
        }
    }
}
