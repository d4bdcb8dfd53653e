/*
 * Callbacks a barcode cell uses to report back: fire an action with a record, end with a scene
 * transition result and a cancelled flag, or present a dialog.
 */
package com.pelvonia.hawking.scenes.collection.barcode

import androidx.fragment.app.DialogFragment
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene

interface BarcodeCollectionSceneCellDelegate {
    fun fireEventWithRecord(
        cell: BarcodeCollectionSceneCell,
        actionRecord: Scene.ActionRecord,
    )

    fun ignoreWithResult(
        cell: BarcodeCollectionSceneCell,
        result: SceneTransition.Result,
        isCancelled: Boolean,
    )

    fun presentDialog(
        cell: BarcodeCollectionSceneCell,
        dialog: DialogFragment,
    )
}
