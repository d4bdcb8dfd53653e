/*
 * Text input for passwords: the edit field uses the password variation with masked characters, and
 * suggestions are turned off.
 */
package com.pelvonia.hawking.fields

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class PasswordInputField(fieldDef: RecordSceneFieldDef,
                         recordId: GlobalId?,
                         values: MutableValues,
                         flag: Field.Flag,
                         scene: FieldRecordScene,
                         context: SceneCollectionContext) : AbstractTextInputField(fieldDef, recordId, values, flag, scene, context) {


    override fun configureTextField(textField: EditText) {
        // The password variation marks the field's content as a password, and the transformation
        // method draws each typed character masked.
        textField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        textField.transformationMethod = PasswordTransformationMethod()
    }

    /**
     * Overrides the inherited flag so this field offers no text suggestions.
     */
    override val supportSuggestions: Boolean
        get() = false
}
