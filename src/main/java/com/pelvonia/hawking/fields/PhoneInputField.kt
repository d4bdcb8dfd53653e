/*
 * Text input for phone numbers: it shows the phone keyboard, checks the entered text against a
 * character pattern, and takes its missing-value message from the scene's strings.
 */
package com.pelvonia.hawking.fields

import android.text.InputType
import android.widget.EditText

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

import kotlin.text.Regex

class PhoneInputField(fieldDef: RecordSceneFieldDef,
                      recordId: GlobalId?,
                      values: MutableValues,
                      flag: Field.Flag,
                      scene: FieldRecordScene,
                      context: SceneCollectionContext) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {


    companion object {

        /**
         * Accepts one or more digits, dots, plus signs, stars, hashes, semicolons, spaces or
         * hyphens, and nothing else. So "+12 34-56" passes, while "555x" and an empty string fail.
         */
        private fun isValidPhoneString(phoneString: String):Boolean = phoneString.matches(Regex("^[0-9.+*#; -]+$"))
    }

    override val missingMessage: String
        get() = scene.getString(R.string.phone_input_missing_value)


    /**
     * Any text the pattern rejects maps to a bare Invalid() with no details.
     */
    override fun validateText(text: String): InputFieldValidity = if(isValidPhoneString(text)) InputFieldValidity.Valid else InputFieldValidity.Invalid()

    override fun configureTextField(textField: EditText) {
        textField.inputType = InputType.TYPE_CLASS_PHONE
    }
}
