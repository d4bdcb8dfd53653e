/*
 * Turns the outcome of an action's record operation into either a scene transition or a reported
 * error. On success it reads the shared transition reference: when it is empty it reports
 * KEEP_CURRENT_SCENE, and otherwise it asks the scene to transition with the returned record,
 * passing the result on through InvokeActionForwarder. Any exception, including a Left that is
 * rethrown, is caught here. The dismissal is then undone, a localized message is chosen and
 * completion receives a Left.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.Either
import kotlin.jvm.internal.Ref

internal class InvokeActionCallback(
    private val sceneTransition: Ref.ObjectRef<SceneTransition>,
    private val completion: ((Either<InvokeActionError, SceneTransition.Result>) -> Unit)?,
    private val scene: Scene,
    private val referenceRecord: ReferenceRecord?,
    private val args: InvokeActionArgs,
    private val revertDismissal: (() -> Unit)?
) : (Either<Throwable, Record?>) -> Unit {
    override fun invoke(p1: Either<Throwable, Record?>) {
        try {
            // Rethrowing Left sends failures from the operation and from makeTransition through
            // the same catch block below.
            when (p1) {
                is Either.Left -> throw p1.left
                is Either.Right -> {
                    // The element of the Ref.ObjectRef is read when this runs, not when the
                    // callback is built, so a transition set in between is seen; null means none
                    // was set.
                    if (sceneTransition.element == null) {
                        // Stay on same scene
                        completion?.invoke(Either.Right(SceneTransition.Result.KEEP_CURRENT_SCENE))
                    } else {
                        scene.makeTransition(
                            sceneTransition.element!!,
                            p1.right,
                            referenceRecord,
                            args.values,
                            args.flag,
                            InvokeActionForwarder(completion)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Runs before anything is reported, so the undo happens even when completion is null.
            revertDismissal?.invoke()

            e.printStackTrace()

            val message = when (e) {
                is CollectionException -> {
                    when (e.type) {
                        is CollectionException.ErrorType.NotFound -> scene.getString(
                            R.string.collection_error_record_not_found
                        )
                        is CollectionException.ErrorType.Conflicted -> scene.getString(
                            R.string.collection_error_record_conflicted
                        )
                        is CollectionException.ErrorType.Modified -> {
                            // A Modified error carries a deleted flag that chooses between the
                            // record-deleted and record-modified texts.
                            if ((e.type as CollectionException.ErrorType.Modified).deleted) {
                                scene.getString(R.string.collection_error_record_deleted)
                            } else {
                                scene.getString(R.string.collection_error_record_modified)
                            }
                        }
                        is CollectionException.ErrorType.Denied -> scene.getString(
                            R.string.collection_error_record_denied
                        )
                    }
                }
                is OperationError -> {
                    scene.getString(R.string.operation_error_not_supported)
                }
                else -> {
                    // Any other exception shows its own localized message, or an empty string when
                    // that is null.
                    e.localizedMessage ?: ""
                }
            }

            // Completion gets the shared title, the chosen message and the original exception;
            // with a null completion nothing is reported.
            completion?.invoke(
                Either.Left(
                    InvokeActionError(
                        title = scene.getString(R.string.scene_action_error_title),
                        message = message,
                        error = e
                    )
                )
            )
        }
    }
}
