package com.pelvonia.hawking.model

import com.pelvonia.synkron.model.LocalId

/**
 * The record scene a moniker opens for a collection: view shows an existing record, new_ a new
 * one. type is the name used in the application package.
 */
class MonikerSceneDef(
    val collectionId: LocalId,
    val type: SceneType,
    val recordSceneDef: RecordSceneDef
) {
    enum class SceneType(val type: String) {
        view("view"),
        new_("new"),
        unknown("unknown")
    }
}
