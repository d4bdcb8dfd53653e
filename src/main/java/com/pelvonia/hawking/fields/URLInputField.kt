/*
 * Text input field for URLs. `applyProperties` stores the allowed schemes, and `validateText`
 * checks each entry against them through the shared `isValidURLString`, which the view field also
 * uses.
 */
package com.pelvonia.hawking.fields

import android.text.InputType
import android.widget.EditText

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringArrayValueForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

import kotlin.text.Regex

class URLInputField(fieldDef: RecordSceneFieldDef,
                    recordId: GlobalId?,
                    values: MutableValues,
                    flag: Flag,
                    scene: FieldRecordScene,
                    context: SceneCollectionContext
) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {

    override val missingMessage: String get() = scene.getString(R.string.url_input_field_missing_value)

    private var schemes: Array<String> = arrayOf()

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Without a schemes property the list is reset to empty, so validation falls back to the
        // fixed pattern.
        schemes = properties.stringArrayValueForKey(RecordSceneFieldPropertyKey.schemes)
                ?: arrayOf()
    }

    override fun configureTextField(textField: EditText) {
        // The URI variation gives a keyboard suited to typing addresses.
        textField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
    }

    override fun validateText(text: String): InputFieldValidity =
            if (isValidURLString(text, schemes)) {
                InputFieldValidity.Valid
            } else {
                InputFieldValidity.Invalid()
            }

    companion object {

        fun isValidURLString(urlString: String, schemes: Array<String>): Boolean =
                if (schemes.isNotEmpty()) {
                    schemes.any {
                        urlString.startsWith(it + ":")
                    }
                } else {
                    urlString.matches(Regex("^(?:http|https|platio)://\\S+$"))
                }
    }
}
