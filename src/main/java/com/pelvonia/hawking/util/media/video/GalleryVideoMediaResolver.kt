/*
 * Supplies the video-specific settings to AbstractGalleryMediaResolver: request code, MIME filter,
 * accepted media types, base name and error title resource. Context, filename source and callback
 * pass to the base unchanged.
 */
package com.pelvonia.hawking.util.media.video

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.media.AbstractGalleryMediaResolver
import com.pelvonia.hawking.util.media.MediaResolver
import java.io.File

class GalleryVideoMediaResolver(
        context: Context,
        filename: Pair<Property, PropertyContext>?,
        callback: (file: File, filename: String) -> Unit
) : AbstractGalleryMediaResolver(context, filename, callback) {

    /**
     * Distinct from 321, 322 and 325, which the other resolvers here use.
     */
    override val requestCode: Int
        get() = REQUEST_VIDEO_FROM_GALLERY

    /**
     * The MIME wildcard admits any video subtype, while TYPES lists only MP4 and MPEG.
     */
    override val filter: String
        get() = "video/*"

    override val types: Array<MediaResolver.Type>
        get() = TYPES

    override val baseName: String
        get() = BASE_NAME

    override val errorTitle: Int
        get() = R.string.error_title_resolve_video

    companion object {

        private val BASE_NAME = "video"

        private val REQUEST_VIDEO_FROM_GALLERY = 764

        private val TYPES = arrayOf(MediaResolver.Type.MP4, MediaResolver.Type.MPEG)
    }

}
