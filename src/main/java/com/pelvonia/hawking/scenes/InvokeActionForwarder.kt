/*
 * Adapts makeTransition's plain result callback to the Either-based completion by wrapping every
 * result as Right; with a null completion the result is dropped.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.synkron.util.Either

// Forwards action scene transition result to completion block
internal class InvokeActionForwarder(
    private val completion: ((Either<InvokeActionError, SceneTransition.Result>) -> Unit)?
) : (SceneTransition.Result) -> Unit {
    override fun invoke(result: SceneTransition.Result) {
        completion?.invoke(Either.Right(result))
    }
}
