package com.pelvonia.hawking.fields

import android.widget.ImageView
import com.pelvonia.hawking.activities.ImageActivity
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.util.Either
import java.io.File
import kotlin.Pair

/**
 * A null imageViewerAttachment means there is nothing to open.
 */
interface FieldImageViewer {
    val imageViewerImageView : ImageView
    val imageViewerAttachment : Pair<LocalId, AttachmentValue>?
}

// this function can be invoked by a concrete field implementation
fun <T> T.viewImage(specifiedImage: File? = null)
        where T: AbstractField, T : FieldImageViewer
{
    // Reported even when there is no attachment and nothing opens.
    delegate?.fieldDidBecomeActive(this)

    // without a specified file the attachment is opened by its id
    imageViewerAttachment?.let { (localId, attachment) ->
        if (specifiedImage == null) {
            // Right opens by local id and attachment id.
            ImageActivity.present(
                scene.requireActivity(),
                Either.Right(Pair(localId, attachment.id)),
                imageViewerImageView
            )
        } else {
            // Left opens the given file, but still only when an attachment is present.
            ImageActivity.present(scene.requireActivity(), Either.Left(specifiedImage), imageViewerImageView)
        }
    }
}
