/*
 * Downloads the full user list and replaces the users held by the Users model. A failure is passed
 * on as a CompletionResult and leaves the current list unchanged.
 */
package com.pelvonia.synkron.sync.user

import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync

internal class FetchUsersSyncItem : UserSyncItem() {

    override fun internalProcessWithUsers(users: Users, webAPI: WebAPI, completion: (CompletionResult?) -> Unit): WebAPIAsync? {
        return webAPI.users {
            when(it) {
                is Either.Right -> {
                    users.users = it.right
                    completion(null)
                }
                is Either.Left -> completion(CompletionResult(it.left, false))
            }
        }
    }
}
