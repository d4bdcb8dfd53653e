/*
 * Keeps the display on the same scene: the transition only calls prepareForReuse on the source
 * scene and ignores the context, record, reference record, values and flag.
 */
package com.pelvonia.hawking.sceneTransitions

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

class SelfSceneTransition(transitionDef: SceneTransitionDef): SceneTransition(transitionDef) {

    override fun makeTransition(fromScene: Scene,
                                collectionContext: SceneCollectionContext,
                                record: Record?,
                                referenceRecord: ReferenceRecord?,
                                values: Values?,
                                flag: Scene.Flag): Result {
        fromScene.prepareForReuse()
        // KEEP_CURRENT_SCENE tells the caller the display stays on the source scene.
        return Result.KEEP_CURRENT_SCENE
    }
}
