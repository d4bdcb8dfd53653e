/*
 * Opens a video attachment in VideoActivity, preferring a local file and otherwise streaming it
 * from the web API URL with the credential's basic authorization header.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.activities.VideoActivity
import com.pelvonia.synkron.model.value.AttachmentValue

fun AbstractField.viewVideo(videoUrl: String) = VideoActivity.present(
    scene.requireActivity(),
    videoUrl,
    context.credential.basicAuthorizationHeader()
)

fun AbstractField.viewVideo(value: AttachmentValue) {
    if (value.contentType.startsWith("video/")) {
        val collection = context.collection
        collection.attachmentWithFile(value.id, false)?.let { (_, file) ->
            viewVideo(file.absolutePath)
            // Returning here keeps the fallback from running even when the let block's value is
            // null.
            return
        } ?: run {
            val url = context.synchronizerManager.webAPI().urlForAttachment(collection.id, value.id)
            viewVideo(url)
        }
    }
}
