/*
 * Pairs a collection with one sort attribute, query and token, and gives that pairing its own
 * temporary synchronizer. collectionView reads the inherited collection with the same sort
 * attribute and query that setupSynchronizer registers with the manager. removeSynchronizer
 * returns the synchronizer through the manager's temporary path instead of the regular one.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.sync.CollectionSynchronizer

open class AbstractTemporaryCollectionContext : CollectionContext {

    private val sortAttribute: SortAttribute
    private val query: Query
    private val token: Any?

    constructor(applicationContext: ApplicationContext, collectionDef: CollectionDef, sortAttribute: SortAttribute, query: Query, token: Any?) : super(applicationContext, collectionDef) {
        this.sortAttribute = sortAttribute
        this.query = query
        this.token = token
    }

    fun collectionView(): CollectionView {
        return this.collection.view(this.sortAttribute, this.query)
    }

    override fun setupSynchronizer(forceStart: Boolean) {
        val synchronizerManager = this.applicationContext.synchronizerManager
        val queryDescriptor = SynchronizerManager.UseQuery.Use(query)
        val synchronizer = synchronizerManager.addTemporarySynchronizer(this.collection, this.sortAttribute, queryDescriptor, this.token)
        // Subclasses adjust the synchronizer before it is stored or started, so their settings
        // apply from its first run.
        customizeSynchronizer(synchronizer)
        this.synchronizer = synchronizer
        // When the manager is not running, the synchronizer is stored but not started here.
        if (synchronizerManager.running) {
            synchronizer.start()
        }
    }

    override fun removeSynchronizer(synchronizer: CollectionSynchronizer, synchronizerManager: SynchronizerManager) {
        synchronizerManager.removeTemporarySynchronizer(synchronizer)
    }

    /**
     * Empty hook; overriding it is how a subclass configures each new temporary synchronizer.
     */
    protected open fun customizeSynchronizer(synchronizer: CollectionSynchronizer) {}

}
