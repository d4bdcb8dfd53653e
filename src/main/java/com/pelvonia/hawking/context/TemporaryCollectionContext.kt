/*
 * A temporary collection context over a given query, always sorted with the newest update first,
 * that sets up its synchronizer at construction without forcing it to start.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder

open class TemporaryCollectionContext(applicationContext: ApplicationContext, collectionDef: CollectionDef, query: Query, token: Any?)
    : AbstractTemporaryCollectionContext(applicationContext, collectionDef, SortAttribute(SortKey.UpdatedAt, SortOrder.descending), query, token) {

    init {
        setupSynchronizer(false)
    }
}
