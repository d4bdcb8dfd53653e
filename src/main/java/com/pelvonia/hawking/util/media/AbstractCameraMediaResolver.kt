/*
 * Launches a camera app with a subclass-chosen intent action and has it write the capture to a
 * file shared through the app's FileProvider. When the matching activity result arrives, that file
 * and its content type go to the callback. Subclasses supply the action, media type, request code
 * and base file name. A successful resolveInternal must run before a result is handled, because
 * that is where the file is set.
 */
package com.pelvonia.hawking.util.media

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.property.CameraPositionProperty
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.permissions.Permissions
import java.io.File

abstract class AbstractCameraMediaResolver(
    context: Context,
    private val cameraPosition: CameraPositionProperty,
    filename: Pair<Property, PropertyContext>?,
    callback: (File, String) -> Unit
) : MediaResolver(
    context,
    filename,
    callback
) {

    private lateinit var file: File

    protected abstract val action: String

    protected abstract val type: Type

    protected abstract val requestCode: Int

    protected abstract val baseName: String

    override fun requiredPermissions() = Permissions.PERMISSIONS_TAKE_PICTURE

    override fun resolveInternal(fragment: Fragment) {
        val activity = fragment.requireActivity()
        val intent = Intent(action)
        // A lensFacing of 0 asks for the front camera; any other value leaves the camera app's
        // default.
        if (cameraPosition.lensFacing == 0) {
            // Extras understood by various camera apps to open the front camera
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        }
        val file = newFile(AttachmentUtil.filename(filename, baseName, type.extension))
        // Created empty before launch; newFile has already removed any earlier file of the same
        // name.
        file.createNewFile()

        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                fragment.requireContext(),
                activity.packageName + ".provider", file
            )
        )

        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // When no camera app can take the intent, the empty file is removed and this.file
            // stays unset.
            file.delete()
            AlertManager(activity).presentError(activity.getString(R.string.camera_app_not_available))
            return
        }

        this.file = file
    }

    /**
     * Returns true only for an OK result with this resolver's request code. If no launch ever
     * succeeded, reading the lateinit file throws.
     */
    override fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            callback.invoke(file, type.contentType)
            true
        } else {
            false
        }
    }
}
