/*
 * Uploads a locally stored attachment and records the server's copy of it in the collection. The
 * attachment is looked up by its global id, and its name, content type and file from
 * fileForLocalAttachment are passed to insertAttachment. The result callback then decides what the
 * collection learns. Success and a duplicate both end in insertRemoteAttachment, a refused upload
 * marks the attachment BLOCKED, and every other error is reported without retry.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.model.AttachmentError
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.RemoteAttachment
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

internal class InsertAttachmentSyncItem constructor(
  collectionId: LocalId,
  val attachmentId: GlobalId
) : AttachmentSyncItem(collectionId) {

  override fun internalProcess(
    collection: Collection,
    webAPI: WebAPI,
    completion: (CompletionResult?) -> Unit
  ): WebAPIAsync? {
    val localAttachment = collection.localAttachment(this.attachmentId)
    // When no local attachment exists there is nothing to upload, so control falls to the end,
    // which completes with no error and returns no request handle.
    if (localAttachment != null) {
      val fileURL = collection.fileForLocalAttachment(localAttachment)
      return webAPI
        .insertAttachment(collection.id, this.attachmentId, localAttachment.name,
          localAttachment.contentType, fileURL) { result ->
          when (result) {
            is Either.Right ->
            {
              collection.insertRemoteAttachment(result.right)
              completion(null)
            }
            is Either.Left -> {
              val error = result.left
              if (error is WebAPIException && error.isResponseCode(WebAPIResponseCode.DUPLICATED_ATTACHMENT)) {
                // The server already has this attachment; take its copy from the error body.
                val errorResponse = error.type as? WebAPIErrorType.ErrorResponse ?: throw IllegalStateException()
                val remoteAttachment = errorResponse.body!!.getJSONObject("attachment")
                collection.insertRemoteAttachment(RemoteAttachment.build(remoteAttachment))
                completion(null)
              } else if (error is WebAPIException && error.response?.code == 403 && !error.isAuthenticationError()) {
                // A 403 that is not an authentication error means the upload was refused.
                collection.markAttachmentWithError(this.attachmentId, AttachmentError(AttachmentError.Code.BLOCKED))
                completion(null)
              }
              else {
                // Errors other than those two cases are handed back with retry = false, and the
                // collection is left untouched.
                completion(CompletionResult(error, retry = false))
              }
            }
          }
        }
    }
    completion(null)
    return null
  }
}
