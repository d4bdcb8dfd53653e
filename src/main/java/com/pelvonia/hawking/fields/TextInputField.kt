/*
 * Adds a keyboard type and an optional regex check to the base text input field. applyProperties
 * stores both settings from the field properties. configureTextField applies the keyboard type to
 * the EditText, and validateText tests the entered text against the stored pattern.
 */
package com.pelvonia.hawking.fields

import android.widget.EditText

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.KeyboardTypeProperty
import com.pelvonia.hawking.model.property.getInputType
import com.pelvonia.hawking.model.property.keyboardTypePropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

import java.util.regex.PatternSyntaxException

import org.json.JSONException

class TextInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Replaced on every applyProperties call; configureTextField reads it, so the EditText gets
     * whatever type was stored before that call ran.
     */
    private var keyboardType = KeyboardTypeProperty.default
    private var regex: Regex? = null

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        keyboardType = properties.keyboardTypePropertyForKey(RecordSceneFieldPropertyKey.keyboardType)
        // Without a regex property the previous pattern is kept; an invalid pattern clears it
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.regex)?.let {
            regex = try {
                Regex(it)
            } catch (e: PatternSyntaxException) {
                null
            }
        }
    }

    override fun configureTextField(textField: EditText) {
        textField.inputType = keyboardType.getInputType()
    }

    override fun validateText(text: String): InputFieldValidity {
        // containsMatchIn accepts a match anywhere, so pattern "[0-9]" passes "ab1"; only anchors
        // force the whole text to match. With no pattern stored, every text is valid.
        return if (regex == null || regex!!.containsMatchIn(text)) {
            InputFieldValidity.Valid
        } else {
            InputFieldValidity.Invalid()
        }
    }
}
