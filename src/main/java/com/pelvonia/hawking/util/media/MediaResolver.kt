/*
 * Base for flows that obtain a photo or video for an attachment. resolve checks the subclass's
 * permissions, then either starts the capture or pick flow, or requests the permissions with a
 * rationale. Subclasses report their results through handleActivityResult and name their output
 * files through newFile in the app's external pictures directory.
 */
package com.pelvonia.hawking.util.media

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.permissions.permissionsGranted
import com.pelvonia.hawking.util.permissions.requestPermissions
import java.io.File

abstract class MediaResolver(
    private val context: Context,
    protected val filename: Pair<Property, PropertyContext>?,
    protected val callback: (File, String) -> Unit
) {

    protected abstract fun requiredPermissions(): MutableList<String>

    protected abstract fun resolveInternal(fragment: Fragment)

    abstract fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * When permissions are missing, only the request is made; no intent is launched in this call.
     */
    fun resolve(fragment: Fragment) {
        if (permissionsGranted()) {
            resolveInternal(fragment)
        } else {
            requestPermissions(fragment)
        }
    }

    /**
     * Deletes an existing file of the same name so a new capture or copy never mixes with stale
     * content.
     */
    protected fun newFile(name: String): File {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(directory, name)
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    private fun permissionsGranted() = permissionsGranted(context, requiredPermissions())

    private fun requestPermissions(fragment: Fragment) {
        requestPermissions(
            fragment = fragment,
            permissions = requiredPermissions(),
            requestCode = REQUEST_CODE_PERMISSIONS,
            rationale = fragment.getString(R.string.field_image_permissions_rationale)
        )
    }

    enum class Type(val contentType: String, val extension: String) {
        JPEG("image/jpeg", "jpeg"),
        PNG("image/png", "png"),
        MP4("video/mp4", "mp4"),
        /**
         * MPEG shares the mp4 extension with MP4, so files of either type get the same suffix.
         */
        MPEG("video/mpeg", "mp4")
    }

    companion object {
        const val REQUEST_CODE_PERMISSIONS = 765
    }
}
