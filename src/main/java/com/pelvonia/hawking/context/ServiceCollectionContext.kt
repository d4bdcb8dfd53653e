/*
 * Wraps a collection used by a service and registers and removes its synchronizer through the
 * manager's service-specific methods; forceStart is not used.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.CollectionSynchronizer

class ServiceCollectionContext(
    applicationContext: ApplicationContext,
    collectionDef: CollectionDef) : CollectionContext(applicationContext, collectionDef) {

    init {
        setupSynchronizer(false)
    }

    // 最も新しいレコードから100件取得して全てにエラーがあるか
    val hasTooManyRecordsWithError: Boolean
        get() {
            // use closes the view once the check returns.
            return collection.view(SortAttribute(SortKey.UpdatedAt, SortOrder.descending), null).use { view ->
                val count = view.count.value ?: return false
                // Example: with 150 records the result is true only if all 100 newest have an
                // error; with 99 records or an unknown count it is false.
                if (count >= 100) {
                    !(0 until 100).any { index -> view.recordAt(index).error == null }
                }
                else {
                    false
                }
            }
        }

    // CollectionContext
    override fun setupSynchronizer(forceStart: Boolean) {
        synchronizer = applicationContext.synchronizerManager.addSynchronizerForService(collection)
    }

    override fun removeSynchronizer(synchronizer: CollectionSynchronizer, synchronizerManager: SynchronizerManager) {
        synchronizerManager.removeSynchronizerForService(synchronizer)
    }

}
