/*
 * Fetches one attachment of a collection only if the collection cannot already supply it with a
 * file. When it can, the item completes at once with no request. Otherwise the web API download is
 * either imported into the collection or recorded on it as a failure.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

class FetchAttachmentSyncItem(
    collectionId: LocalId,
    val attachmentId: GlobalId
) : AttachmentSyncItem(
    collectionId = collectionId
) {

    override fun internalProcess(
        collection: Collection,
        webAPI: WebAPI,
        completion: (CompletionResult?) -> Unit
    ): WebAPIAsync? {
        // check attachment
        val attachment = collection.attachmentWithFile(
            attachmentId = this.attachmentId,
            request = false
        )
        return if (attachment != null) {
            // This path calls completion synchronously and returns null, so the base class keeps
            // no handle to cancel.
            completion(null)
            null
        } else {
            val async = webAPI.attachment(collection.id, this.attachmentId) { result ->
                when (result) {
                    is Either.Right -> {
                        // The right side is a pair: the remote attachment record first and its
                        // data second.
                        collection.importRemoteAttachment(
                            remoteAttachment = result.right.first,
                            data = result.right.second
                        )
                        completion(null)
                    }
                    is Either.Left -> {
                        val error = result.left
                        collection.failToImportRemoteAttachmentOfId(this.attachmentId, error)
                        // A not-found response is still recorded on the collection but is reported
                        // as no error, so the sync result matches success. Any other error becomes
                        // CompletionResult(error, false).
                        val synchronizingError =
                            if (error is WebAPIException &&
                                error.isResponseCode(WebAPIResponseCode.ATTACHMENT_NOT_FOUND)
                            ) {
                                null
                            } else {
                                error
                            }
                        completion(
                            synchronizingError?.let { CompletionResult(it, false) }
                        )
                    }
                }
            }
            async
        }
    }

}
