/*
 * Pairs a sort column with an order and turns them into a synkron SortAttribute keyed by that
 * column.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder

/**
 * Sort definition.
 *
 * @property sortColumnDef Sort column definition.
 * @property order Sort order.
 */
public class CollectionSceneSortDef(
   public val sortColumnDef: CollectionSceneSortColumnDef,
   public val order: SortOrder
) {
   public val sortAttribute: SortAttribute
      get() {
         // Built anew on every read from sortColumnDef.sortColumn.
         return SortAttribute(
            key = SortKey.Column(
               column = sortColumnDef.sortColumn
            ),
            order = order
         )
      }
}
