package com.pelvonia.hawking.operations

import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.SceneDef
import kotlin.Pair

/**
 * Hawking-specific contextual information passed to operations, keeping the scene and field contexts
 * during operation execution.
 */
data class OperationContext(
  val sceneDef: SceneDef,
  val fieldDefs: List<Pair<RecordSceneFieldDef, Field.Visibility>>?
)
