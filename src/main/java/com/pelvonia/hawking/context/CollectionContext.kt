/*
 * Base for contexts tied to one collection: it resolves the Collection from its definition,
 * exposes users, credential and user from the application context, and holds the current
 * synchronizer. Subclasses decide how a synchronizer is created and removed, and dispose delegates
 * removal to them.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.application.ApplicationCredential
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.AuthenticatedUser
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.sync.CollectionSynchronizer

abstract class CollectionContext(
    val applicationContext: ApplicationContext,
    val collectionDef: CollectionDef,
) {
    /**
     * Resolved once at construction and kept for the context's lifetime.
     */
    val collection: Collection = applicationContext.collectionByCollectionDef(collectionDef)

    val users: Users get() = applicationContext.users
    /**
     * Throws if the application context holds no credential.
     */
    val credential: ApplicationCredential get() = applicationContext.credential!!
    val user: AuthenticatedUser get() = applicationContext.user

    val synchronizerManager: SynchronizerManager get() = applicationContext.synchronizerManager

    var synchronizer: CollectionSynchronizer? = null
        protected set

    protected abstract fun setupSynchronizer(forceStart: Boolean)
    /**
     * Expects setupSynchronizer to have run; with synchronizer still null the !! throws.
     */
    fun dispose() {
        removeSynchronizer(
            synchronizer = synchronizer!!,
            synchronizerManager = synchronizerManager,
        )
    }
    protected abstract fun removeSynchronizer(
        synchronizer: CollectionSynchronizer,
        synchronizerManager: SynchronizerManager,
    )

    fun canModifyRecord(record: Record) = collection.canUserModifyRecord(user, record)

    /**
     * XXX: 未実装
     */
    open fun combineQuery(query: Query?): Query? {
        return query
    }

    fun anotherCollectionById(collectionId: LocalId): Collection? {
        // Only meant for other collections; the assert is checked only when JVM assertions are
        // enabled. Returns null when no definition matches the id.
        assert(collectionId != collectionDef.id)

        val collectionDef = applicationContext.collectionDefById(collectionId) ?: return null

        return applicationContext.collectionByCollectionDef(collectionDef)
    }

    fun anotherCollectionDefById(collectionId: LocalId): CollectionDef? {
        assert(collectionId != collectionDef.id)

        return applicationContext.collectionDefById(collectionId)
    }
}
