package com.pelvonia.hawking.fields

import android.content.Intent

/**
 * The resulting information for the start activity for result.
 */
interface OnActivityResult {
    /**
     * data is null when the started activity returned no Intent; requestCode identifies the
     * request.
     */
    fun onResult(requestCode:Int, resultCode:Int, data: Intent?)
}
