/*
 * Describes a bundle of scenes whose images are resolved on demand through an AssetResolver and
 * whose scene lists are filled in after construction. setSceneDefs must run before rootSceneDef is
 * read, because the lateinit property throws otherwise. Until then, sceneDefs and monikerSceneDefs
 * are empty, so the lookups return null and collectionIds is empty.
 */
package com.pelvonia.hawking.model

import android.graphics.Bitmap
import com.pelvonia.synkron.model.LocalId

class BundleDef(
    val id: LocalId,
    val name: String,
    title: String?,
    private val imageName: String?,
    private val backgroundImageName: String?,
    private val assetResolver: AssetResolver
) {
    /**
     * Falls back to name when no title is given.
     */
    val title = title ?: name

    lateinit var rootSceneDef: SceneDef

    var sceneDefs: List<SceneDef> = emptyList()
        private set

    var monikerSceneDefs: List<MonikerSceneDef> = emptyList()
        private set

    /* IMAGE */

    suspend fun image(): Bitmap? = imageName?.let { assetResolver.assetImage(it) }
    /**
     * The resolver is called afresh each time this is invoked; a null image name skips it and
     * yields null.
     */
    suspend fun backgroundImage(): Bitmap? = backgroundImageName?.let { assetResolver.assetImage(it) }

    /* COLLECTION IDS */

    val collectionIds: Set<LocalId>
        get() = sceneDefs.map { it.collectionDef.id }.toHashSet()

    /* SCENE DEF BY ID */

    fun sceneDefById(sceneId: LocalId): SceneDef? =
        sceneDefs.firstOrNull { it.id == sceneId }

    /* MONIKER RECORD SCENE DEF */

    fun monikerRecordSceneDef(collectionId: LocalId, type: MonikerSceneDef.SceneType): RecordSceneDef? =
        monikerSceneDefs
            .firstOrNull { it.collectionId == collectionId && it.type == type }
            ?.recordSceneDef

    /* SET SCENE DEFS */

    fun setSceneDefs(sceneDefs: List<SceneDef>, rootSceneDef: SceneDef, monikerSceneDefs: List<MonikerSceneDef>) {
        // Replaces all three together; a later call overwrites the values from an earlier one.
        this.sceneDefs = sceneDefs
        this.rootSceneDef = rootSceneDef
        this.monikerSceneDefs = monikerSceneDefs
    }

}
