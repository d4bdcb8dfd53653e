/*
 * Shows a referenced user as plain text.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceUserValue
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value

class UserReferenceViewField(
  fieldDef: RecordSceneFieldDef,
  recordId: GlobalId?,
  values: MutableValues,
  flag: Field.Flag,
  scene: FieldRecordScene,
  context: SceneCollectionContext
) :
  AbstractReferenceViewField(
    fieldDef, recordId, values, flag, scene, context
  ) {

  override fun textFromValue(value: Value?): String? {
    // The wrapped value must be a UserValue or null, because the cast throws on any other type. A
    // missing inner value or user gives a single space. A value that is not a ReferenceUserValue
    // gives null.
    return if (value is ReferenceUserValue)
      (value.value as UserValue?)?.user?.name ?: " " else null
  }

}
