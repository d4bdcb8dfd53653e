/*
 * Email address input field that checks the typed text against a pattern and sets up the keyboard
 * for email entry. validateText maps the regex result to Valid or Invalid, and configureTextField
 * picks an email keyboard with no suggestions.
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

class EmailInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene : FieldRecordScene,
    context : SceneCollectionContext
) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {

    companion object {
        // email address validator
        private fun isValidEmailString(emailString: String): Boolean {
            val regex = Regex("^(?=.{5,255}\$)[a-z0-9!#\$%&'*+/=?^_`{|}~.-]+@([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9][a-z0-9-]*[a-z0-9]$")
            return regex.matches(emailString)
        }
    }

    override val missingMessage: String
        get() = scene.getString(R.string.email_input_missing_value)

    override fun validateText(text: String): InputFieldValidity {
        val isValid = isValidEmailString(text)

        return if(isValid)
            InputFieldValidity.Valid
        else
            InputFieldValidity.Invalid()
    }

    override fun configureTextField(textField: EditText) {
        // The email variation asks the keyboard for an address layout, and the no-suggestions flag
        // turns off autocorrect.
        textField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
}
