/*
 * Downloads one thumbnail of a given size for an attachment and records the outcome in the
 * collection before calling the completion callback. A successful download stores the returned
 * bytes. A thumbnail-not-found response either asks for a retry or stores an empty byte array. Any
 * other failure clears the stored thumbnail and reports the error without retry. The WebAPIAsync
 * handle from the thumbnail call is returned to the caller.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

internal class FetchThumbnailSyncItem constructor(collectionId: LocalId, val attachmentId: GlobalId,
                                          val size: ThumbnailSize, val retry: Boolean) : AttachmentSyncItem(collectionId) {
    override fun internalProcess(collection: Collection, webAPI: WebAPI,
                                        completion: (CompletionResult?) -> Unit): WebAPIAsync? {
        var process: WebAPIAsync? = null
        process = webAPI.thumbnail(collection.id, this.attachmentId, this.size) {
            result ->
            when (result) {
                is Either.Right -> {
                    collection.setThumbnailForAttachment(this.attachmentId, this.size, result.right)
                    completion(null)
                }
                is Either.Left -> {
                    val error = result.left
                    if ((error is WebAPIException) && error.isResponseCode(WebAPIResponseCode.THUMBNAIL_NOT_FOUND)) {
                        // A retry is requested only when the item was built with retry set and
                        // retryCount is 0 or 1. At 2 or above, the not-found result is stored as
                        // final.
                        if (this.retry && this.retryCount < 2) {
                            completion(CompletionResult(error, retry = true))
                        }
                        else {
                            // An empty thumbnail marks that the server has none for this attachment.
                            collection.setThumbnailForAttachment(this.attachmentId, this.size, ByteArray(0))
                            completion(null)
                        }
                    }
                    else {
                        // Null is stored here, unlike the empty array of the not-found branch, and
                        // the error is passed on with retry = false.
                        collection.setThumbnailForAttachment(this.attachmentId, this.size, null)
                        completion(CompletionResult(error, retry = false))
                    }
                }
            }
        }
        return process
    }
}
