package com.pelvonia.hawking.model

import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.model.LocalId

class SceneTransitionDef(
    val type: String,
    val properties: Map<SceneTransitionPropertyKey, Any>,
    private val destinationSceneId: LocalId?,
    private val bundleDef: BundleDef
) {
    /**
     * Null when there is no destination id or the bundle has no matching scene.
     */
    fun destinationSceneDef(): SceneDef? = destinationSceneId?.let { bundleDef.sceneDefById(it) }

    fun createTransition(): SceneTransition? {
        // The second-to-last type segment picks the class. For example,
        // "com.pelvonia.transition.push.x" gives PushSceneTransition, which needs a constructor
        // taking SceneTransitionDef. Other types give null.
        return if (type.startsWith("com.pelvonia.transition.")) {
            val name = type.split(".").let { types -> "${types[types.size - 2].capitalize()}SceneTransition" }
            Class.forName("com.pelvonia.hawking.sceneTransitions.${name}")
                .getDeclaredConstructor(SceneTransitionDef::class.java)
                .newInstance(this) as SceneTransition
        } else {
            null
        }
    }
}
