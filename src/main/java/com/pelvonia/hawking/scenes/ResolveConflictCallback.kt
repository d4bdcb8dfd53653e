/*
 * Handles the record returned from conflict resolution before an action goes on. A deleted record
 * ends the action with KEEP_CURRENT_SCENE and no error. A live record goes on to
 * Scene.validateRecord with new args that hold the resolved record but keep the original values
 * and flag. A failure becomes an error titled with the conflict-resolution text.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.model.SceneActionDef
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.Either

internal class ResolveConflictCallback(
    private val completion: (Either<InvokeActionError, SceneTransition.Result>) -> Unit,
    private val args: InvokeActionArgs,
    private val scene: Scene,
    private val actionDef: SceneActionDef,
    private val referenceRecord: ReferenceRecord?
) : (Either<Throwable, Record>) -> Unit {
    override fun invoke(result: Either<Throwable, Record>) {
        if (result is Either.Right) {
            val record = result.right
            if (record.deleted) {
                completion(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
            } else {
                Scene.validateRecord(
                    actionDef, scene, referenceRecord, InvokeActionArgs(
                        record,
                        args.values,
                        args.flag
                    ), completion
                )
            }
        } else if (result is Either.Left) {
            // Uses the form of InvokeActionError that takes the title and the Throwable rather
            // than a separate message string.
            completion(
                Either.Left(
                    InvokeActionError(
                        scene.getString(R.string.resolve_record_conflict_failed_title),
                        result.left
                    )
                )
            )
        }
    }
}
