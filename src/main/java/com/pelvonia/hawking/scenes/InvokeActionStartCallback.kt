/*
 * Receives the record fetched for an action and starts the action with it. A Right calls
 * Scene.start with args built from the record, no values and Flag.FROM_RECORD. A Left reports a
 * generic record-not-found error and does not pass the exception on. In both cases
 * scene.recordRetriever is cleared afterwards.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.Either

internal class InvokeActionStartCallback(
    private val completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit,
    private val scene: Scene,
    private val actionDef: SceneActionDef,
    private val referenceRecord: ReferenceRecord?
) : (
    Either<Exception, Record>
) -> Unit {
    override fun invoke(p1: Either<Exception, Record>) {
        if (p1 is Either.Right) {
            val record = p1.right
            Scene.start(
                scene = scene,
                actionDef = actionDef,
                referenceRecord = referenceRecord,
                args = InvokeActionArgs(
                    record,
                    null,
                    Scene.Flag.FROM_RECORD
                ),
                completion = completion
            )
        } else if (p1 is Either.Left) {
            completion(
                Either.Left(
                    InvokeActionError(
                        title = scene.getString(R.string.scene_action_error_title),
                        message = scene.getString(R.string.scene_action_error_record_not_found)
                    )
                )
            )
        }
        // Cleared only after Scene.start or completion has returned, in both branches, so the
        // scene no longer holds the retriever once the result has been handled.
        scene.recordRetriever = null
    }

}
