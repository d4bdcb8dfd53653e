/*
 * Adds a Bitmap callback to Retriever and clears it in dispose after the observer is removed.
 */
package com.pelvonia.hawking.util.retriever

import android.graphics.Bitmap

abstract class ImageRetriever(callback: ((image: Bitmap) -> Unit)?): Retriever() {
    protected var callback: ((image: Bitmap) -> Unit)? = callback

    override fun dispose() {
        super.dispose()
        callback = null
    }
}
