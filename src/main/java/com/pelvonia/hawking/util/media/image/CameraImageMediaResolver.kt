/*
 * Supplies the image-specific constants to AbstractCameraMediaResolver: the capture action, the
 * request code, JPEG as media type and the base name. Context, camera position, filename source
 * and callback pass to the base unchanged.
 */
package com.pelvonia.hawking.util.media.image

import android.content.Context
import android.provider.MediaStore
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.media.AbstractCameraMediaResolver
import com.pelvonia.hawking.util.media.MediaResolver
import java.io.File

class CameraImageMediaResolver(
        context: Context,
        val cameraPosition: CameraPositionProperty,
        filename: Pair<Property, PropertyContext>?,
        callback: (file: File, filename: String) -> Unit
) : AbstractCameraMediaResolver(context, cameraPosition, filename, callback) {

    /**
     * Must stay distinct from 321, 325 and 764, which the other resolvers here use, so activity
     * results can be told apart.
     */
    override val requestCode: Int
        get() = REQUEST_CAPTURE_IMAGE

    override val action: String
        get() = MediaStore.ACTION_IMAGE_CAPTURE

    override val type: MediaResolver.Type
        get() = MediaResolver.Type.JPEG

    override val baseName: String
        get() = BASE_NAME

    companion object {

        private val BASE_NAME = "image"

        private val REQUEST_CAPTURE_IMAGE = 322
    }

}
