package com.pelvonia.hawking.sceneTransitions

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

/**
 * A type of scene transition to dismiss the current scene and move back
 * to the previously presented one. This is done by asking the bundle
 * activity to dismiss the scene.
 *
 */
class DismissSceneTransition(transitionDef: SceneTransitionDef): SceneTransition(transitionDef) {

    /**
     * Dismissing needs no new scene or context, so the record, values and flag go unused.
     */
    override fun makeTransition(fromScene: Scene,
                                collectionContext: SceneCollectionContext,
                                record: Record?,
                                referenceRecord: ReferenceRecord?,
                                values: Values?,
                                flag: Scene.Flag): Result {
        // Without a bundle activity nothing is dismissed, yet the result still reports a move to
        // another scene.
        fromScene.bundleActivity?.dismissScene()
        return Result.MOVE_TO_ANOTHER_SCENE
    }

    /**
     * Passes on the scene's own dismissal preparation; null means nothing needs to run.
     */
    override fun prepareForTransition(fromScene: Scene): (() -> Unit)? {
        return fromScene.prepareForDismissal()
    }
}
