package com.pelvonia.hawking.model

/**
 * Layout of cell.
 *
 * @property rows Number of row.
 * @property columns Number of column.
 * @property leadingStaticColumns Number of leading static column.
 * @property trailingStaticColumns Number of trailing static column.
 * @property cellFieldDefs Cell field definitions.
 * @property backgroundImage Name of background image or null for none.
 */
public class CollectionSceneCellLayoutDef(
   public val rows: Int,
   public val columns: Int,
   public val leadingStaticColumns: Int,
   public val trailingStaticColumns: Int,
   public val cellFieldDefs: List<CollectionSceneCellFieldDef>,
   public val backgroundImage: BindingName?
) {
   /**
    * Number of dynamic column.
    */
   public fun dynamicColumns(): Int {
      // Can be read as the columns left over after the static ones, e.g. 5 columns with 1 leading
      // and 1 trailing static give 3.
      return columns - staticColumns()
   }

   /**
    * Number of static column.
    */
   public fun staticColumns(): Int {
      return leadingStaticColumns + trailingStaticColumns
   }

   public fun isDynamic(columnIndex: Int): Boolean {
      // The dynamic range is half-open. With 5 columns, 1 leading and 1 trailing static, indices 1
      // to 3 are dynamic.
      return columnIndex >= leadingStaticColumns && columnIndex < (columns - trailingStaticColumns)
   }
}
