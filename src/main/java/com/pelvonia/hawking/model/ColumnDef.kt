package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.ValueType

/**
 * Column definition.
 *
 * @property id Column ID.
 * @property name Name of this column.
 * @property type Column value type.
 * @property scheme Column scheme.
 * @property unique true if only unique values can be in this column, otherwise false.
 */
public class ColumnDef(
   public val id: LocalId,
   public val name: String,
   public val type: ValueType,
   public val scheme: com.pelvonia.synkron.model.ColumnDef.Scheme?,
   public val unique: Boolean
) {
   public fun synkronColumnDef(): com.pelvonia.synkron.model.ColumnDef {
      // The unique flag is not passed on; only ID, name, type and scheme are.
      return com.pelvonia.synkron.model.ColumnDef(id, name, type, scheme)
   }
}
