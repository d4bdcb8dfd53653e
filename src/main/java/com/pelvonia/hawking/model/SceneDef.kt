/*
 * Holds one scene's definition and turns it into a runtime Scene. The title depends on the
 * titleDef variant: either literal text, or a binding's formatted value for the current record or
 * the reference record's record. createSceneWithContext resolves a class by reflection from type,
 * then calls that class's newInstance with this definition and the given context, record, values
 * and flag. Subclasses may override the sorting and query hooks, which by default give no sort
 * attribute, no query use, and no supported sort attribute.
 */
package com.pelvonia.hawking.model

import com.pelvonia.hawking.context.ReferenceRecord
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.UnknownScene
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.value.Values

open class SceneDef(
    val id: LocalId,
    val name: String,
    val type: String,
    val properties: Map<ScenePropertyKey, Any>,
    val collectionDef: CollectionDef,
    val primaryButtonDef: SceneButtonDef?,
    val secondaryButtonDefs: List<SceneButtonDef>,
    val eventDefs: List<SceneEventDef>,
    val titleDef: SceneTitleDef
) {

    /**
     * A null referenceRecord passes a null record to formatRecord. A null formatting result gives
     * a null title.
     */
    fun title(record: Record?, referenceRecord: ReferenceRecord?): String? =
        when (val def = titleDef) {
            is SceneTitleDef.Literal -> def.title
            is SceneTitleDef.Record -> def.bindingDef.formatRecord(record)?.formattedValue
            is SceneTitleDef.ReferenceRecord -> def.bindingDef.formatRecord(referenceRecord?.record)?.formattedValue
        }

    /**
     * Instantiates the scene class named by the last segment of type. For example,
     * "com.pelvonia.scene.collection.ListScene" loads
     * com.pelvonia.hawking.scenes.collection.ListScene. The ".collection." check runs before
     * ".record.". Types outside the prefix, in neither package, or naming no existing class fall
     * back to UnknownScene.
     */
    fun createSceneWithContext(collectionContext: SceneCollectionContext, record: Record?, values: Values?, flag: Scene.Flag): Scene {
        if (type.startsWith("com.pelvonia.scene.")) {
            try {
                // Only the final segment is kept. The rest of type serves only to choose the
                // collection or record package.
                val className = type.substringAfterLast(".")
                val sceneClass = when {
                    type.contains(".collection.") -> Class.forName("com.pelvonia.hawking.scenes.collection.${className}")
                    type.contains(".record.") -> Class.forName("com.pelvonia.hawking.scenes.record.${className}")
                    else -> return UnknownScene.newInstance(this, collectionContext, record, values, flag)
                }
                // Takes the first public method named newInstance and invokes it with a null
                // receiver, so it must be static. It must accept these five arguments in this
                // order.
                return sceneClass.methods.firstOrNull { it.name == "newInstance" }
                    ?.invoke(null, this, collectionContext, record, values, flag) as Scene
            } catch (e: ClassNotFoundException) {
            }
        }
        // Reached when type lacks the prefix or when the class lookup threw
        // ClassNotFoundException.
        return UnknownScene.newInstance(this, collectionContext, record, values, flag)
    }

    /**
     * If several definitions share a name, the earliest in eventDefs wins. If none match, the
     * result is null.
     */
    fun eventDefForName(name: EventName): SceneEventDef? =
        eventDefs.firstOrNull { it.name == name }

    open val defaultSortAttribute: SortAttribute?
        get() = null

    open val useQuery: Boolean
        get() = false

    open fun isSortAttributeSupported(sortAttribute: SortAttribute): Boolean =
        false
}
