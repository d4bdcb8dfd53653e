/*
 * Shows a phone number as a label and, when it is opened, hands the number to the dialer through
 * the scene.
 */
package com.pelvonia.hawking.fields

import android.content.Intent
import android.net.Uri

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class PhoneViewField(fieldDef: RecordSceneFieldDef,
                     recordId: GlobalId?,
                     values: MutableValues,
                     flag: Field.Flag,
                     scene: FieldRecordScene,
                     context: SceneCollectionContext) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {


    override fun openValue(value: Value) {

        val phoneString = value.stringValue

        // An empty string starts nothing.
        if (phoneString.isNotEmpty()) {

            // ACTION_DIAL fills in the dialer without placing the call.
            val intent = Intent(Intent.ACTION_DIAL)

            // Plus, space and semicolon stay literal, and other reserved characters are
            // percent-encoded, so "12#3" becomes "tel:12%233".
            intent.data = Uri.parse("tel:" + Uri.encode(phoneString, "+ ;"))

            (scene as Scene).openCommonIntent(intent)
        }
    }
}
