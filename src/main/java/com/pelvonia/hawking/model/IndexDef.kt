package com.pelvonia.hawking.model

/**
 * Index definition.
 *
 * @property type Index type.
 * @property columnDef Column definition that is included in the index.
 * @property secondaryColumn Secondary column definition that is included in the index.
 */
public class IndexDef(
   public val type: com.pelvonia.synkron.model.IndexDef.IndexType,
   public val columnDef: ColumnDef,
   public val secondaryColumn: SecondaryColumn?
) {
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

   public fun synkronIndexDef(): com.pelvonia.synkron.model.IndexDef {
      /**
       * Columns are converted with synkronColumnDef, so their unique flags do not carry over; a
       * null secondary column stays null.
       */
      return com.pelvonia.synkron.model.IndexDef(
         type = type,
         columnDef = columnDef.synkronColumnDef(),
         secondaryColumn = secondaryColumn?.let {
            // The secondary column keeps its own converted column definition and the reverse flag.
            com.pelvonia.synkron.model.IndexDef.SecondaryColumn(
               columnDef = secondaryColumn.columnDef.synkronColumnDef(),
               reverse = secondaryColumn.reverse
            )
         }
      )
   }
}
