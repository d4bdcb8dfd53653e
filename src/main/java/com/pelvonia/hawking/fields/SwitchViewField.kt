/*
 * Displays a boolean record field as a switch the user cannot toggle. valueView inflates the
 * switch layout once and makes it non-clickable. applyValue mirrors the stored value onto it. No
 * listener is installed, so nothing is written back to the record.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.BooleanValue
import com.pelvonia.synkron.model.value.BooleanValueType
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class SwitchViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var containerView: View
    private lateinit var switchView: Switch

    override fun valueView(inflater: LayoutInflater): View {
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(R.layout.field_switch, contentView as ViewGroup, false)
            switchView = containerView.findViewById(R.id.sSwitchField)
            // Set once when the view is created, so taps never change the checked state.
            switchView.isClickable = false
        }
        return containerView
    }

    override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * The reset flag is ignored. BooleanValue(true) checks the switch, while null or any
     * non-boolean value unchecks it instead of leaving the old state.
     */
    override fun applyValue(value: Value?, reset: Boolean) {
        if (value?.type is BooleanValueType) {
            switchView.isChecked = (value as BooleanValue).value
        } else {
            switchView.isChecked = false
        }
    }
}
