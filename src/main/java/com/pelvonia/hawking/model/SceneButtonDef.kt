/*
 * Describes a scene button: an optional label, the action it runs, and an image fetched on demand
 * through the asset resolver.
 */
package com.pelvonia.hawking.model

import android.graphics.Bitmap

class SceneButtonDef(
    val label: String?,
    val actionDef: SceneActionDef,
    private val imageName: String?,
    private val assetResolver: AssetResolver
) {
    /**
     * Returns null without calling the resolver when no image name is set.
     */
    suspend fun image(): Bitmap? = imageName?.let { assetResolver.assetImage(it) }
}
