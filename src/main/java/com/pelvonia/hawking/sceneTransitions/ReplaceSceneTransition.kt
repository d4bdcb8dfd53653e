/*
 * Swaps the current scene for a newly built destination scene through the bundle activity's
 * replaceScene, which takes no reuse option. Like the present transition, it derives a child
 * collection context from the caller's context, the destination scene id and the reference record.
 * The destination definition then creates the scene with the given record, values and flag.
 */
package com.pelvonia.hawking.sceneTransitions

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

class ReplaceSceneTransition(transitionDef: SceneTransitionDef): SceneTransition(transitionDef) {

    override fun makeTransition(fromScene: Scene,
                                collectionContext: SceneCollectionContext,
                                record: Record?,
                                referenceRecord: ReferenceRecord?,
                                values: Values?,
                                flag: Scene.Flag): Result {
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
        fromScene.bundleActivity?.replaceScene(newScene)
        // MOVE_TO_ANOTHER_SCENE is returned even when bundleActivity is null and no replacement
        // happens.
        return Result.MOVE_TO_ANOTHER_SCENE
    }
}
