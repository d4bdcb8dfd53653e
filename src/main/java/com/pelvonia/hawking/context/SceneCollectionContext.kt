/*
 * Holds the state for one scene's collection: its sort order, its default search query, a filter
 * from the scene properties and an optional reference record, all handed to the bundle context.
 * Instances come from newInstance, which resolves the scene definition and restores the sort order
 * saved under the scene's key. didSetSortAttribute writes the order back under the same key, so a
 * later instance for the scene reuses it. combineQuery merges the reference-record condition, the
 * filter and a given query. The synchronizer is set up without starting and starts only through
 * startSynchronizer.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.model.CollectionSceneDef
import com.pelvonia.hawking.model.ScenePropertyKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import org.json.JSONObject

class SceneCollectionContext private constructor(
    applicationContext: ApplicationContext,
    bundleDef: BundleDef,
    collectionDef: CollectionDef,
    useQuery: Boolean,
    sortAttribute: SortAttribute?,
    query: Query?,
    private val sceneId: LocalId,
    private val filter: Query?,
    val referenceRecord: ReferenceRecord?,
) : BundleCollectionContext(
    applicationContext, bundleDef, collectionDef, useQuery, sortAttribute, query
) {

    // 起動時に自動でSynchronizerを開始するかの判断に使う
    override val startSynchronizerAutomatically = false

    private val sortAttributeKey: String
        get() = sortAttributeKeyForSceneId(sceneId)

    init {
        setupSynchronizer(false)
    }

    fun startSynchronizer() {
        // Starts nothing while the manager is not running.
        if (synchronizerManager.running) {
            synchronizer?.start()
        }
    }

    // BundleCollectionContext
    override fun didSetSortAttribute() {
        super.didSetSortAttribute()
        applicationContext.setProperty(sortAttribute.jsonObject, sortAttributeKey)
    }

    override fun combineQuery(query: Query?): Query? {
        // Example: with a reference record and no filter or query, the list holds one entry and
        // that Query is returned alone; two or more entries are wrapped in one Query built from
        // the list.
        val queries = listOf(
            referenceRecord?.let { Query(it.columnId, it.record.id) },
            filter,
            query
        ).filterNotNull()
        return when {
            queries.isEmpty() -> null
            queries.size == 1 -> queries[0]
            else -> Query(queries)
        }
    }

    companion object {
        fun newInstance(applicationContext: ApplicationContext, bundleDef: BundleDef): SceneCollectionContext {
            return newInstance(applicationContext, bundleDef, bundleDef.rootSceneDef.id, null)
        }

        fun newInstance(collectionContext: SceneCollectionContext, sceneId: LocalId, referenceRecord: ReferenceRecord?): SceneCollectionContext {
            return newInstance(collectionContext.applicationContext, collectionContext.bundleDef, sceneId, referenceRecord)
        }

        fun newInstance(
            applicationContext: ApplicationContext,
            bundleDef: BundleDef,
            sceneId: LocalId,
            referenceRecord: ReferenceRecord?): SceneCollectionContext {

            // シーン
            val sceneDef = bundleDef.sceneDefById(sceneId)!!

            val collectionDef = sceneDef.collectionDef
            val useQuery = sceneDef.useQuery

            // A reference record from another collection is dropped, so only a record of this
            // scene's collection restricts the query.
            val _referenceRecord = if (referenceRecord?.collectionId == collectionDef.id) referenceRecord else null

            // SortAttribute
            var sortAttribute = sceneDef.defaultSortAttribute
            val savedJsonObject = applicationContext.propertyForKey(sortAttributeKeyForSceneId(sceneId)) as JSONObject?
            if (savedJsonObject != null) {
                val savedSortAttribute = SortAttribute.build(savedJsonObject)
                // A saved order the scene no longer supports is ignored, and the default order is
                // kept.
                if (sceneDef.isSortAttributeSupported(savedSortAttribute)) {
                    sortAttribute = savedSortAttribute
                }
            }

            // デフォルト検索
            val query = lazy {
               if (sceneDef is CollectionSceneDef && sceneDef.isSearchable) {
                   // Only the first query definition marked as default is used; if none is marked,
                   // there is no query.
                   sceneDef.queryDefs.firstOrNull { queryDef -> queryDef.isDefault }?.let { queryDef -> Query(queryDef.defaultQuery) }
               }
               else {
                   null
               }
            }

            val filter = sceneDef.properties.nonEmptyStringPropertyForKey(ScenePropertyKey.filter)

            return SceneCollectionContext(applicationContext, bundleDef, collectionDef, useQuery, sortAttribute,
                query.value, sceneId, filter?.let { Query(it) }, _referenceRecord)
        }

        private fun sortAttributeKeyForSceneId(sceneId: LocalId): String {
            return sceneId.stringRepresentation + ".sortAttribute"
        }
    }

}
