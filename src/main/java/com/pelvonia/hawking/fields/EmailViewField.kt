/*
 * Read-only email field whose openValue hands the address to an app that can send email. The
 * address goes into a mailto: URI inside an ACTION_SENDTO intent, which the scene opens.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.net.Uri
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class EmailViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    override fun openValue(value: Value) {
        val s = value.stringValue

        // An empty string starts no intent, so opening a blank field does nothing.
        if (s.isNotEmpty()) {
            Intent(Intent.ACTION_SENDTO).apply {
                // The address goes after mailto: with every URI-special character but @ encoded.
                data = Uri.parse("mailto:" + Uri.encode(s, "@"))
            }.also {
                scene.openCommonIntent(it)
            }
        }
    }
}
