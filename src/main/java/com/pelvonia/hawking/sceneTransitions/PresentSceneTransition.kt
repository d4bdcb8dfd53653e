/*
 * Builds the destination scene named by the transition definition and asks the source scene's
 * bundle activity to present it. A child collection context is derived from the caller's context,
 * the destination scene id and the reference record. The destination definition then creates the
 * scene from that context, passing the record, values and flag through unchanged. The reuseSource
 * property, false when absent, is forwarded to presentScene.
 */
package com.pelvonia.hawking.sceneTransitions

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.model.SceneTransitionPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

class PresentSceneTransition(transitionDef: SceneTransitionDef): SceneTransition(transitionDef) {

    override fun makeTransition(fromScene: Scene,
                                collectionContext: SceneCollectionContext,
                                record: Record?,
                                referenceRecord: ReferenceRecord?,
                                values: Values?,
                                flag: Scene.Flag): Result {
        // A definition without a destination makes !! throw NullPointerException before any scene
        // is built.
        val destSceneDef: SceneDef = transitionDef.destinationSceneDef()!!
        val newCollectionContext =
            SceneCollectionContext.newInstance(
                collectionContext,
                destSceneDef.id,
                referenceRecord
            )
        val newScene =
            destSceneDef.createSceneWithContext(
                newCollectionContext,
                record,
                values,
                flag
            )

        val reuseSourceScene = transitionDef.properties.boolPropertyForKey(
            SceneTransitionPropertyKey.reuseSource, false
        )
        fromScene.bundleActivity?.presentScene(newScene, null, reuseSourceScene)
        return Result.MOVE_TO_ANOTHER_SCENE
    }
}
