/*
 * Lets the user pick media, then copies the chosen item into the app's external pictures directory
 * and hands the copy and its content type to the callback. resolveInternal tries ACTION_PICK, then
 * ACTION_GET_CONTENT, and shows an error if neither has a handler. handleActivityResult accepts an
 * item only when its MIME type matches one of the subclass's types.
 */
package com.pelvonia.hawking.util.media

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.R
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.PropertyContext
import com.pelvonia.hawking.util.AttachmentUtil
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.hawking.util.permissions.Permissions
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

abstract class AbstractGalleryMediaResolver(
    context: Context,
    filename: Pair<Property, PropertyContext>?,
    callback: (File, String) -> Unit
) : MediaResolver(
    context,
    filename,
    callback
) {

    protected abstract val filter: String

    protected abstract val types: Array<Type>

    protected abstract val requestCode: Int

    protected abstract val errorTitle: Int

    protected abstract val baseName: String

    override fun requiredPermissions(): MutableList<String> = Permissions.PERMISSIONS_STORAGE

    override fun resolveInternal(fragment: Fragment) {
        // EXTRA_MIME_TYPES narrows the picker to the supported types within the broader
        // filter pattern.
        val types = this.types.map(MediaResolver.Type::contentType).toTypedArray()

        val openIntent = Intent(Intent.ACTION_PICK)
        openIntent.type = filter
        openIntent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        // safeStartActivityForResult returns false when no app handles the intent, so the next
        // intent is tried.
        if (fragment.safeStartActivityForResult(openIntent, requestCode)) {
            return
        }

        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
        getContentIntent.type = filter
        getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        if (fragment.safeStartActivityForResult(getContentIntent, requestCode)) {
            return
        }

        val activity = fragment.requireActivity()
        AlertManager(activity).presentError(activity.getString(R.string.gallery_app_not_available))
    }

    /**
     * Returns true for any OK result with this request code, even when no URI is present or the
     * copy fails; those cases do nothing or show an alert.
     */
    override fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            // The resolver's MIME type must equal a Type's contentType exactly; a null or unlisted
            // type shows the unsupported-media alert instead.
            data?.data?.let { mediaUri ->
                context.contentResolver.getType(mediaUri).let { mime ->
                    types.find { type -> type.contentType == mime }?.let { type ->
                        try {
                            // A null stream from the resolver yields a null file, and the callback
                            // is then skipped.
                            context.contentResolver.openInputStream(mediaUri)?.use { input ->
                                copyToCacheStorage(input, type)
                            }.let { file ->
                                if (file != null) {
                                    callback.invoke(file, type.contentType)
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            // Raised when the URI cannot be opened; the user sees only the
                            // subclass's error title.
                            AlertManager(context).presentError(context.getString(errorTitle))
                        }
                    } ?: run {
                        AlertManager(context).presentError(
                            context.getString(errorTitle),
                            context.getString(R.string.error_message_unsupported_media_type)
                        )
                    }
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Writes into the directory chosen by newFile, replacing any file of the same name, and copies
     * with a 1 MiB buffer.
     */
    private fun copyToCacheStorage(inputStream: InputStream, type: Type): File {
        val file = newFile(AttachmentUtil.filename(filename, baseName, type.extension))
        FileOutputStream(file).use { output ->
            inputStream.copyTo(output, 1048576)
        }
        return file
    }
}

/**
 * Starts the intent and reports whether an activity was found, turning ActivityNotFoundException
 * into false.
 */
private fun Fragment.safeStartActivityForResult(intent: Intent, requestCode: Int): Boolean = try {
    startActivityForResult(intent, requestCode)
    true
} catch (e: ActivityNotFoundException) {
    false
}
