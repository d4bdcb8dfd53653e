/*
 * Describes one sub-query column and builds a working SubQuery for a scene from it. createSubQuery
 * picks an implementation class by reflection from the type string. It falls back to
 * UnknownSubQuery when the type is outside the expected prefix or when loading or construction
 * fails. Either way it initializes the resulting object before returning it.
 */
package com.pelvonia.hawking.model

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.queries.SubQuery
import com.pelvonia.hawking.queries.UnknownSubQuery
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.synkron.model.LocalId

data class SubQueryDef(
        val name: String,
        val label: String,
        val columnId: LocalId,
        val type: String,
        val required: Boolean,
        val properties: Map<SubQueryPropertyKey, Any>) {

    /**
     * Each call builds a new instance, passing the scene, the scene's collectionContext and this
     * definition to its constructor.
     */
    fun createSubQuery(scene: Scene): SubQuery {
        // Takes the text after the last dot; a type with no dot yields the whole string.
        val queryType = type.substringAfterLast(".")

        // Only types under com.pelvonia.query. are looked up; any other type gets UnknownSubQuery
        // directly.
        val subQuery: SubQuery = if (type.startsWith("com.pelvonia.query.")) {
            // Example: "com.pelvonia.query.Barcode" gives queryType "Barcode", which loads
            // BarcodeSubQuery.
            try {
                // Query implementations are looked up by name: com.pelvonia.hawking.queries.<Type>SubQuery
                val clazz = Class.forName("com.pelvonia.hawking.queries.${queryType}SubQuery")

                // The class must declare a constructor taking exactly Scene,
                // SceneCollectionContext and SubQueryDef, in that order; otherwise
                // NoSuchMethodException goes to the catch below.
                val construct = clazz.getDeclaredConstructor(
                    Scene::class.java,
                    SceneCollectionContext::class.java,
                    SubQueryDef::class.java
                )

                // A loaded class that is not a SubQuery fails this cast, which is also caught
                // below.
                construct.newInstance(scene, scene.collectionContext, this) as SubQuery
            } catch (e: Exception) {
                e.printStackTrace()

                // Failures are only printed, so callers still get a usable object and cannot tell
                // a failed lookup from an unknown type.
                UnknownSubQuery(scene, scene.collectionContext, this)
            }

        } else {
            UnknownSubQuery(scene, scene.collectionContext, this)
        }

        // Runs on both paths, so UnknownSubQuery is initialized as well.
        subQuery.initialize()

        return subQuery
    }
}
