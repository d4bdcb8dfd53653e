/*
 * Base for cells that act on scanned barcode text and report the outcome to their delegate;
 * subclasses also decide whether a progress bar shows.
 */
package com.pelvonia.hawking.scenes.collection.barcode

import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.model.CollectionSceneCellDef

abstract class BarcodeCollectionSceneCell(
    protected val cellDef: CollectionSceneCellDef,
    protected val delegate: BarcodeCollectionSceneCellDelegate,
) {
    abstract val shouldShowProgressBar: Boolean

    abstract fun invokeAction(text: String, context: BundleCollectionContext)
}
