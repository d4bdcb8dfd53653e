/*
 * Wraps one collection of a bundle in a context that owns a CollectionSynchronizer registered with
 * the application's SynchronizerManager under the bundle id. Changing sortAttribute tears down and
 * rebuilds the synchronizer and forces a start. Changing query only pushes the combined query into
 * the existing synchronizer. Both changes are then emitted through their PublishSubject so
 * observers can react, and subclasses tune behaviour through startSynchronizerAutomatically and
 * customizeSynchronizer, which setupSynchronizer consults on every rebuild.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.CollectionSynchronizer
import com.pelvonia.synkron.util.PublishSubject

open class BundleCollectionContext(
    applicationContext: ApplicationContext,
    val bundleDef: BundleDef,
    collectionDef: CollectionDef,
    val useQuery: Boolean,
    private var _sortAttribute: SortAttribute?,
    query: Query?,
    val dontSetupSynchronizer: Boolean = false,
) : CollectionContext(applicationContext, collectionDef) {

    /**
     * Child context that reuses the parent's application context and bundle, so its synchronizer
     * is registered under the same bundle id.
     */
    constructor(
        parentCollectionContext: BundleCollectionContext,
        collectionDef: CollectionDef,
        useQuery: Boolean,
        sortAttribute: SortAttribute,
        query: Query?,
    ) : this(
        parentCollectionContext.applicationContext,
        parentCollectionContext.bundleDef,
        collectionDef,
        useQuery,
        sortAttribute,
        query,
    )

    protected open val startSynchronizerAutomatically: Boolean get() = true

    /**
     * Defaults to UpdatedAt descending when no sort attribute was passed; the backing
     * _sortAttribute stays null in that case.
     */
    var sortAttribute: SortAttribute = _sortAttribute
        ?: SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
        set(value) {
            field = value
            // Must be updated before didSetSortAttribute, because setupSynchronizer hands
            // _sortAttribute, not this property, to the manager.
            _sortAttribute = value
            didSetSortAttribute()
        }

    var query: Query? = query
        set(value) {
            // Equal values return early, so nothing is re-sent to the synchronizer and no
            // duplicate event is published.
            if (field == value) {
                return
            }
            field = value

            synchronizer?.let {
                it.query = combinedQuery
            }
            // Publishes the raw query, not the combined one that the synchronizer received.
            queryPublisher.value = value
        }

    var queryPublisher: PublishSubject<Query?> = PublishSubject(null)

    protected open fun didSetSortAttribute() {
        // Runs on every assignment, even of an equal value, replacing the synchronizer and
        // starting it if the manager is running.
        setupSynchronizer(/* forceStart = */ true)

        sortAttributePublisher.value = sortAttribute
    }
    var sortAttributePublisher: PublishSubject<SortAttribute?> = PublishSubject(null)

    /**
     * Placed after the property initializers so that setupSynchronizer sees sortAttribute, query
     * and both publishers already set.
     */
    init {
        if (!dontSetupSynchronizer) {
            setupSynchronizer(false)
        }
    }

    protected val combinedQuery: Query?
        get() = combineQuery(query)

    fun collectionView(): CollectionView {
        return collection.view(sortAttribute, combinedQuery)
    }

    /**
     * Order matters: the old synchronizer is removed before its replacement is added, the new one
     * is customized before it is stored, and it is started last.
     */
    final override fun setupSynchronizer(forceStart: Boolean) {
        applicationContext.synchronizerManager.also {
            synchronizer?.let { sync ->
                sync.running
                it.removeSynchronizer(
                    synchronizer = sync,
                    bundleId = bundleDef.id,
                )
            }

            val synchronizer = it.addSynchronizer(
                bundleId = bundleDef.id,
                collection = collection,
                sortAttribute = _sortAttribute,
                useQuery = if (useQuery) {
                    SynchronizerManager.UseQuery.Use(combinedQuery)
                } else {
                    SynchronizerManager.UseQuery.NotUse
                },
            )

            customizeSynchronizer(synchronizer = synchronizer)
            this.synchronizer = synchronizer

            // Starting needs both a request (forced or automatic) and a running manager; otherwise
            // the synchronizer stays registered but idle.
            if (forceStart || startSynchronizerAutomatically) {
                if (it.running) {
                    this.synchronizer!!.start()
                }
            }
        }
    }

    override fun removeSynchronizer(
        synchronizer: CollectionSynchronizer,
        synchronizerManager: SynchronizerManager
    ) {
        synchronizerManager.removeSynchronizer(
            synchronizer = synchronizer,
            bundleId = bundleDef.id,
        )
    }

    protected open fun customizeSynchronizer(synchronizer: CollectionSynchronizer) {

    }
}
