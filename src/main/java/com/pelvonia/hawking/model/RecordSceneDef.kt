/*
 * Extends a scene definition with the record's field definitions and named bindings, and answers
 * lookups over those fields: one field by id, or every field whose dependency list names a given
 * field.
 */
package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId

class RecordSceneDef(
    id: LocalId,
    name: String,
    type: String,
    properties: Map<ScenePropertyKey, Any>,
    collectionDef: CollectionDef,
    primaryButtonDef: SceneButtonDef?,
    secondaryButtonDefs: List<SceneButtonDef>,
    eventDefs: List<SceneEventDef>,
    titleDef: SceneTitleDef,
    val fieldDefs: List<RecordSceneFieldDef>,
    val bindingDefs: Map<BindingName, BindingDef>
) : SceneDef(
    id, name, type, properties, collectionDef, primaryButtonDef, secondaryButtonDefs, eventDefs, titleDef
) {

    fun fieldDef(ofFieldId: LocalId): RecordSceneFieldDef? = 
    fieldDefs.firstOrNull { it.id == ofFieldId }

    /**
     * Each result pairs a dependent field with its first dependency on fieldId, in fieldDefs
     * order; fields without such a dependency are skipped.
     */
    fun fieldDefsDependingOn(fieldId: LocalId): List<Pair<RecordSceneFieldDef, RecordSceneFieldDependencyDef>> = 
    fieldDefs.mapNotNull { fieldDef -> fieldDef.dependencyDefFor(fieldId)?.let { fieldDef to it } }
}
