/*
 * Supplies the image-specific settings to AbstractGalleryMediaResolver: request code, MIME filter,
 * accepted media types, base name and error title resource. Context, filename source and callback
 * pass to the base unchanged.
 */
package com.pelvonia.hawking.util.media.image

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.media.AbstractGalleryMediaResolver
import com.pelvonia.hawking.util.media.MediaResolver
import java.io.File

class GalleryImageMediaResolver(
        context: Context,
        filename: Pair<Property, PropertyContext>?,
        callback: (file: File, filename: String) -> Unit
) : AbstractGalleryMediaResolver(context, filename, callback) {

    /**
     * Kept apart from the codes 322, 325 and 764 used by the other resolvers here.
     */
    override val requestCode: Int
        get() = REQUEST_IMAGES_FROM_GALLERY

    /**
     * The MIME wildcard admits any image subtype, while TYPES lists only JPEG and PNG.
     */
    override val filter: String
        get() = "image/*"

    override val types: Array<MediaResolver.Type>
        get() = TYPES

    override val baseName: String
        get() = BASE_NAME

    override val errorTitle: Int
        get() = R.string.error_title_resolve_image

    companion object {

        private val BASE_NAME = "image"

        private val REQUEST_IMAGES_FROM_GALLERY = 321

        private val TYPES = arrayOf(MediaResolver.Type.JPEG, MediaResolver.Type.PNG)
    }

}
