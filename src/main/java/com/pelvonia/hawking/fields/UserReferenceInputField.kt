/*
 * Reference input field whose referenced records are wrapped as ReferenceUserValue and looked up
 * by user name.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceUserValue
import com.pelvonia.synkron.model.value.ReferenceValue

class UserReferenceInputField(
  fieldDef: RecordSceneFieldDef,
  recordId: GlobalId?,
  values: MutableValues,
  flag: Field.Flag,
  scene: FieldRecordScene,
  context: SceneCollectionContext
) :
  AbstractReferenceInputField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context
  ) {

  override fun referenceValueFromCollectionId(
    collectionId: LocalId,
    columnId: LocalId,
    record: Record
  ): ReferenceValue = ReferenceUserValue(collectionId, columnId, record)

  /**
   * Builds the equality query used to find a record from a String value, and returns null for any
   * other type. "_self" compares columnId against the current user's name. Any other string is
   * compared as it stands. For example, if the current user's name is N, "_self" yields
   * Query(columnId, N, EQ).
   */
  override fun queryForValue(
    value: Any?,
    collectionId: LocalId,
    columnId: LocalId
  ): Query? {
    return if (value is String) {
      // "_self" stands for the current user
      if (value == "_self")
        Query(
          columnId,
          context.user.name,
          QueryOperator.EQ
        ) else Query(columnId, value, QueryOperator.EQ)
    } else null
  }

}
