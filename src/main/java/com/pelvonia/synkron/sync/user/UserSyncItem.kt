/*
 * Base for user sync items: subclasses start a web request and return its handle, and this class
 * keeps that handle so that cancel() can stop a request still in flight.
 */
package com.pelvonia.synkron.sync.user

import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.sync.api.APISyncItem
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync

internal abstract class UserSyncItem : APISyncItem() {
    private var async: WebAPIAsync? = null

    protected abstract fun internalProcessWithUsers(users: Users, webAPI: WebAPI, completion: (CompletionResult?) -> Unit): WebAPIAsync?

    fun processWithUsers(
        users: Users,
        webAPI: WebAPI,
        completion: (CompletionResult?) -> Unit,
    ) {
        // The wrapper drops the handle before forwarding the result, so calling cancel() after
        // completion does nothing.
        this.async = internalProcessWithUsers(users, webAPI) {
            async = null
            completion(it)
        }
    }

    override fun cancel() {
        async?.cancel()
        async = null
    }
}
