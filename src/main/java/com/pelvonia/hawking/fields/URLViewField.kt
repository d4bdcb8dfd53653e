package com.pelvonia.hawking.fields

import android.content.Intent
import android.net.Uri

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringArrayValueForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class URLViewField(fieldDef: RecordSceneFieldDef,
                   recordId: GlobalId?,
                   values: MutableValues,
                   flag: Flag,
                   scene: FieldRecordScene,
                   context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    private var schemes: Array<String> = arrayOf()

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        schemes = properties.stringArrayValueForKey(RecordSceneFieldPropertyKey.schemes)
                ?: arrayOf()
    }

    override fun openValue(value: Value) {
        val stringValue = value.stringValue

        // An empty value opens nothing.
        if (stringValue.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(
                    if (!URLInputField.isValidURLString(stringValue, schemes)) {
                        defaultProtocol + stringValue
                    } else {
                        stringValue
                    }
            )
            (scene as Scene).openCommonIntent(intent)
        }
    }

    companion object {
        private const val defaultProtocol = "https://"
    }
}
