package com.pelvonia.hawking.sceneTransitions

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.SceneTransitionDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

/**
 * Abstraction for making a transition to another scene from current scene.
 *
 * The returned [Result] tells whether the display moved to another scene or
 * kept the current one.
 *
 */
abstract class SceneTransition(protected val transitionDef: SceneTransitionDef) {

    enum class Result {
        MOVE_TO_ANOTHER_SCENE, KEEP_CURRENT_SCENE
    }

    /**
     * Implementations either hand a scene to the bundle activity or keep the current one, and
     * report which through the result.
     */
    abstract fun makeTransition(fromScene: Scene,
                                collectionContext: SceneCollectionContext,
                                record: Record?,
                                referenceRecord: ReferenceRecord?,
                                values: Values?,
                                flag: Scene.Flag): Result

    interface Delegate

    /**
     * @return A block performing an immediate action on the scene, or null.
     */
    open fun prepareForTransition(fromScene: Scene): (() -> Unit)? {
        // By default a transition needs no preparation, so callers get null.
        return null
    }
}
