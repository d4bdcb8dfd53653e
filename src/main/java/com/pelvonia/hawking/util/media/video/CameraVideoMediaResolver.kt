/*
 * Supplies the video-specific constants to AbstractCameraMediaResolver: the video capture action,
 * the request code, MP4 as media type and the base name. Context, camera position, filename source
 * and callback pass to the base unchanged.
 */
package com.pelvonia.hawking.util.media.video

import android.content.Context
import android.provider.MediaStore
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.media.AbstractCameraMediaResolver
import com.pelvonia.hawking.util.media.MediaResolver
import java.io.File

class CameraVideoMediaResolver(
        context: Context,
        val cameraPosition: CameraPositionProperty,
        filename: Pair<Property, PropertyContext>?,
        callback: (file: File, filename: String) -> Unit
) : AbstractCameraMediaResolver(context, cameraPosition, filename, callback) {

    /**
     * Distinct from 321, 322 and 764, which the other resolvers here use.
     */
    override val requestCode: Int
        get() = REQUEST_CAPTURE_VIDEO

    override val action: String
        get() = MediaStore.ACTION_VIDEO_CAPTURE

    override val type: MediaResolver.Type
        get() = MediaResolver.Type.MP4

    override val baseName: String
        get() = BASE_NAME

    companion object {

        private val BASE_NAME = "video"

        private val REQUEST_CAPTURE_VIDEO = 325
    }

}
