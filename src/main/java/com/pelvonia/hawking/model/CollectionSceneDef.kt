/*
 * Extends SceneDef with cell, sort, search and query settings for a collection scene. It overrides
 * the base sort hooks so that the scene always uses a query and checks sort attributes against its
 * own sort definitions.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder

/**
 * Collection scene definition.
 * @property cellDef Cell definition.
 * @property sortDefs Sort definitions.
 * @property defaultSortDef Default sort definition.
 * @property searchable Flag whether this scene is searchable.
 * @property queryDefs Query definitions.
 */
public class CollectionSceneDef(
   id: LocalId,
   name: String,
   type: String,
   titleDef: SceneTitleDef,
   properties: Map<ScenePropertyKey, Any>,
   collectionDef: CollectionDef,
   primaryButtonDef: SceneButtonDef?,
   secondaryButtonDefs: List<SceneButtonDef>,
   eventDefs: List<SceneEventDef>,
   public val cellDef: CollectionSceneCellDef,
   public val sortDefs: List<CollectionSceneSortDef>,
   public val defaultSortDef: CollectionSceneSortDef?,
   public val searchable: Boolean,
   public val queryDefs: List<QueryDef>
) : SceneDef(id, name, type, properties, collectionDef, primaryButtonDef, secondaryButtonDefs, eventDefs, titleDef) {
   override val useQuery: Boolean
      get() {
         return true
      }

   override val defaultSortAttribute: SortAttribute
      get() {
         // With no default sort definition, this falls back to descending order by
         // SortKey.UpdatedAt.
         return defaultSortDef?.sortAttribute ?: SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
      }

   override fun isSortAttributeSupported(sortAttribute: SortAttribute): Boolean {
      // Matching uses SortAttribute equality, so an attribute is supported only if some entry in
      // sortDefs builds an equal one. An empty sortDefs supports nothing, not even the fallback
      // default.
      return sortDefs.firstOrNull { it.sortAttribute == sortAttribute } != null
   }

   public val isSearchable: Boolean
      get() = searchable && collectionDef.synkronCollectionDef().searchableColumnDefs().isNotEmpty()
}
