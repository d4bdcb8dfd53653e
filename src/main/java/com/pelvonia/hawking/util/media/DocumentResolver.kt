package com.pelvonia.hawking.util.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.pelvonia.hawking.util.file.FileUtils

/**
 * Lets the user pick a document of the given MIME types and reports its URI with its display name
 * and size.
 */
class DocumentResolver(
    private val context: Context,
    private val callback: (Uri, Pair<String, Long>) -> Unit
) {

    fun resolve(fragment: Fragment, mimeTypes: Array<String>) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        fragment.startActivityForResult(intent, REQUEST_CODE_DOCUMENT)
    }

    /**
     * A document whose name and size cannot be read is not reported.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_DOCUMENT || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        FileUtils.fileInfo(context, uri)?.let { callback(uri, it) }
    }

    companion object {
        /**
         * Differs from the image and video resolvers' request codes (321, 322, 325, 764, 765).
         */
        const val REQUEST_CODE_DOCUMENT = 323
    }
}
