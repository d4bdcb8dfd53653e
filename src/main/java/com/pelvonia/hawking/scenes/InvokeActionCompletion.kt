/*
 * Final step of an action invocation. A Right result is passed straight to the caller's
 * completion. A Left is logged and, when the scene still has an activity, shown as an alert whose
 * OK button reports KEEP_CURRENT_SCENE through InvokeActionAlertListener.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.util.dialog.AlertManager
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger

/**
 * Internal class which reports result of scene action invocation.
 *
 * @param completion completion block which is invoked at the end of action invocation.
 */
internal class InvokeActionCompletion(
    private val completion: ((SceneTransition.Result) -> Unit)?,
    private val scene: Scene
) : (Either<InvokeActionError, SceneTransition.Result>) -> Unit {
    override fun invoke(p1: Either<InvokeActionError, SceneTransition.Result>) {
        if (p1 is Either.Right) {
            completion?.invoke(p1.right)
        } else if (p1 is Either.Left) {
            ApplicationLogger.instance().log("Invoke action error: ${p1.left.error}, title: ${p1.left.title}, message: ${p1.left.message}")
            // With no activity the error is only logged and completion is never called.
            if (scene.activity != null) {
                scene.alertManager.presentAlertDialog(
                    p1.left.title,
                    p1.left.message,
                    InvokeActionAlertListener(completion)
                )
            }
        }
    }
}
