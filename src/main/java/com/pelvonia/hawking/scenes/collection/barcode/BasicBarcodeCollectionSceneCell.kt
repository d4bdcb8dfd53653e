/*
 * Turns scanned text straight into an action record and fires it, keeping the current scene when
 * no record can be built.
 */
package com.pelvonia.hawking.scenes.collection.barcode

import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.SystemBindingName
import com.pelvonia.hawking.sceneTransitions.SceneTransition
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator

class BasicBarcodeCollectionSceneCell(
    cellDef: CollectionSceneCellDef,
    delegate: BarcodeCollectionSceneCellDelegate,
) : BarcodeCollectionSceneCell(cellDef, delegate) {

    override var shouldShowProgressBar: Boolean = true

    override fun invokeAction(text: String, context: BundleCollectionContext) {
        val actionRecord = actionRecord(context, text)

        // A null record ends with KEEP_CURRENT_SCENE and isCancelled false, so the scan is ignored
        // rather than cancelled.
        if (actionRecord == null) {
            delegate.ignoreWithResult(this, SceneTransition.Result.KEEP_CURRENT_SCENE, false)
        } else {
            delegate.fireEventWithRecord(this, actionRecord)
        }
    }

    private fun actionRecord(context: BundleCollectionContext, text: String): Scene.ActionRecord? =
        cellDef.bindingDefs[BindingName.System(SystemBindingName.query)]?.let { bindingDef ->
            val query = context.combineQuery(Query(bindingDef.columnDef.id, text, QueryOperator.EQ))!!
            Scene.ActionRecord.build(context.collection.id, query)
        } ?: run {
            GlobalId.generate("r", text)?.let { id ->
                Scene.ActionRecord.build(context.collection.id, id)
            }
        }
}
