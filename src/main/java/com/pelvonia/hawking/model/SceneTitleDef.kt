/*
 * Chooses a scene title's source: fixed text, the current record, or the reference record, each
 * resolved by SceneDef.title.
 */
package com.pelvonia.hawking.model

sealed class SceneTitleDef {
    class Literal(val title: String) : SceneTitleDef()
    class Record(val bindingDef: BindingDef) : SceneTitleDef()
    class ReferenceRecord(val bindingDef: BindingDef) : SceneTitleDef()
}
