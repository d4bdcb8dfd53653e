package com.pelvonia.hawking.scenes

import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.util.dialog.AlertManager

/**
 * Listener which receives information about [AlertManager] interactions
 *
 * @param completion completion block which is invoked by [AlertManager] if "OK" was pressed.
 */
class InvokeActionAlertListener(
    private val completion: ((SceneTransition.Result) -> Unit)?
) : AlertManager.AlertInteractionListener {
    /**
     * Confirming the error alert ends the action on the current scene without a transition.
     */
    override fun onOkPressed() {
        completion?.invoke(SceneTransition.Result.KEEP_CURRENT_SCENE)
    }
}
