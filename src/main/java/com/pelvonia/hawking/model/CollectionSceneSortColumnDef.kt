package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.sortAttribute.SortColumn

/**
 * Sort column definition.
 *
 * @property columnDef Column definition.
 * @property secondaryColumn Secondary column definition.
 */
public data class CollectionSceneSortColumnDef(
   val columnDef: ColumnDef,
   val secondaryColumn: SecondaryColumn?
) {
   public val sortColumn: SortColumn
      get() {
         // Only column IDs go into the sort column; a null secondary column gives one with no
         // secondary.
         return SortColumn(
            columnId = columnDef.id,
            secondaryColumn = secondaryColumn?.let {
               // The secondary keeps its own column ID and the reverse flag.
               SortColumn.SecondaryColumn(
                  id = secondaryColumn.columnDef.id,
                  reverse = secondaryColumn.reverse
               )
            }
         )
      }

   /**
    * Secondary column definition.
    *
    * @property columnDef Column definition.
    * @property reverse Flag whether the secondary sort direction is reverse.
    */
   public data class SecondaryColumn(
      val columnDef: ColumnDef,
      val reverse: Boolean
   )
}
