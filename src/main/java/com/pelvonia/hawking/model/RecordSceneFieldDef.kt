/*
 * Describes one field of a record scene, with its column, dependencies, properties and label, and
 * builds the live Field for it. createField maps the type to a class in the fields package by
 * reflection, falls back to UnknownField, and initializes the result before returning it.
 * dependencyDefFor backs the dependency lookups in RecordSceneDef, and assetImage loads a picture
 * either from the app's drawables or through the asset resolver.
 */
package com.pelvonia.hawking.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.fields.UnknownField
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.toUnderscore
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.MutableValues

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordSceneFieldDef(

    val id: LocalId,

    val type: String,

    val columnDef: ColumnDef?,

    val dependencyDefs: List<RecordSceneFieldDependencyDef>,

    val properties: Map<RecordSceneFieldPropertyKey, Any>,

    val label: String,

    val labelProperties: Map<RecordSceneFieldLabelPropertyKey, Any>,

    private val assetResolver: AssetResolver
) {

    fun createField(recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext): Field {

        val field = if (type.startsWith("com.pelvonia.field.")) {

            try {

                // Type "com.pelvonia.field.Text" loads com.pelvonia.hawking.fields.Text, which
                // must declare a constructor taking exactly these six parameter types in this
                // order.
                Class.forName("com.pelvonia.hawking.fields.${type.substringAfterLast(".")}").getDeclaredConstructor(
                    RecordSceneFieldDef::class.java, GlobalId::class.java, MutableValues::class.java,
                    Field.Flag::class.java, FieldRecordScene::class.java, SceneCollectionContext::class.java
                ).newInstance(this, recordId, values, flag, scene, context) as Field

            } catch (e: ClassNotFoundException) {

                // Only a missing class falls back here; other reflection errors propagate to the
                // caller.
                UnknownField(this, recordId, values, flag, scene, context)
            }

        } else {

            UnknownField(this, recordId, values, flag, scene, context)
        }

        // Every returned field, including UnknownField, is initialized here once, before the
        // caller sees it.
        field.initialize()

        return field
    }

    fun dependencyDefFor(fieldId: LocalId): RecordSceneFieldDependencyDef? = 
    dependencyDefs.firstOrNull { it.fieldId == fieldId }

    suspend fun assetImage(context: Context, name: String, suffix: String): Bitmap? {

        // An empty name means no image, so null is returned without touching resources or the
        // resolver.
        return if (name.isEmpty()) {

            null

        } else if (name.startsWith("@")) {

            // A name like "@icon" with suffix "_large" becomes "icon_large", is passed through
            // toUnderscore and is looked up as a drawable in this app's package; getIdentifier
            // gives 0 when nothing matches.
            val identifier = context.resources.getIdentifier(
                (name.removePrefix("@") + suffix).toUnderscore(), "drawable",
                context.packageName
            )

            // Decoding is moved onto the IO dispatcher so the calling coroutine's thread is not
            // blocked by bitmap loading.
            withContext(Dispatchers.IO) { BitmapFactory.decodeResource(context.resources, identifier) }

        } else {

            // Names without the "@" prefix are handed to the asset resolver unchanged, together
            // with no suffix.
            assetResolver.assetImage(name)
        }
    }
}
