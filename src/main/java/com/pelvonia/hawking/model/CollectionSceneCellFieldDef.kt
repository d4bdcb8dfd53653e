/*
 * Describes one field in a custom cell's grid by its row and column span and its styling
 * properties, and builds the field's view. Types under com.pelvonia.cellField. are instantiated by
 * reflection; every other type gets an UnknownCustomCollectionSceneCellField.
 */
package com.pelvonia.hawking.model

import android.content.Context
import com.pelvonia.hawking.scenes.collection.cellView.custom.CustomCollectionSceneCellField
import com.pelvonia.hawking.scenes.collection.cellView.custom.UnknownCustomCollectionSceneCellField

class CollectionSceneCellFieldDef(
    val type: String,
    val name: BindingName?,
    val rowStart: Int,
    val rowEnd: Int,
    val columnStart: Int,
    val columnEnd: Int,
    val properties: Map<CollectionSceneCellFieldPropertyKey, Any>
) {

    /**
     * backgroundImageExists is passed unchanged to whichever field constructor is chosen.
     */
    fun createCellField(context: Context, backgroundImageExists: Boolean): CustomCollectionSceneCellField =
        if (type.startsWith("com.pelvonia.cellField.")) {
            // Example: com.pelvonia.cellField.Label loads LabelCustomCollectionSceneCellField,
            // which needs a (Context, CollectionSceneCellFieldDef, Boolean) constructor; unlike
            // cellClass, a missing class or constructor throws.
            val className = "com.pelvonia.hawking.scenes.collection.cellView.custom.${type.substringAfterLast(".")}CustomCollectionSceneCellField"
            val clazz = Class.forName(className)
            // Boolean::class.java is the primitive boolean type, which matches a Kotlin Boolean
            // constructor parameter; getDeclaredConstructor also finds non-public constructors.
            val constructor = clazz.getDeclaredConstructor(Context::class.java, CollectionSceneCellFieldDef::class.java, Boolean::class.java)
            // The cast throws if the loaded class is not a CustomCollectionSceneCellField.
            constructor.newInstance(context, this, backgroundImageExists) as CustomCollectionSceneCellField
        } else {
            UnknownCustomCollectionSceneCellField(context, this, backgroundImageExists)
        }

}
