/*
 * Contract for loading a named image asset as a bitmap, suspending while it loads and returning
 * null when there is no image.
 */
package com.pelvonia.hawking.model

import android.graphics.Bitmap

interface AssetResolver {
    suspend fun assetImage(imageName: String): Bitmap?
}
