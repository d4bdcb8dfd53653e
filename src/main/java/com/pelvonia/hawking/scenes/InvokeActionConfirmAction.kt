/*
 * Deferred step run as a no-argument callback: when invoked, it hands the captured action
 * definition, scene, reference record, arguments and completion to Scene.resolveConflict.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.util.Either

internal class InvokeActionConfirmAction(
    private val args: InvokeActionArgs,
    private val completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit,
    private val actionDef: SceneActionDef,
    private val scene: Scene,
    private val referenceRecord: ReferenceRecord?
) : () -> Unit {
    override fun invoke() {
        Scene.resolveConflict(actionDef, scene, referenceRecord, args, completion)
    }
}
