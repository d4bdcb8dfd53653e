/*
 * Edits a boolean record field with an Android Switch. valueView inflates the switch layout once
 * and installs a checked-change listener that sends user toggles through toggleValue.
 * applyValueWithDefaultValue sets the switch from a stored value while applyingValue is raised, so
 * updates made from code are not written back as edits. applyProperties touches switchView and so
 * needs valueView to have run first.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.BooleanValue
import com.pelvonia.synkron.model.value.BooleanValueType
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException

class SwitchInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractInputField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var containerView: View
    private lateinit var switchView: Switch
    /**
     * True only while applyValueWithDefaultValue runs; its finally block lowers the flag again
     * even if applying throws.
     */
    private var applyingValue = false

    override fun valueView(inflater: LayoutInflater): View {
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(R.layout.field_switch, contentView as ViewGroup, false)
            switchView = containerView.findViewById(R.id.sSwitchField)
            // The checked-change listener also fires when isChecked is set from code and the state
            // changes. While a value is being applied, applyingValue keeps toggleValue from running.
            switchView.setOnCheckedChangeListener { _, isChecked ->
                if (!applyingValue) toggleValue(isChecked)
            }
        }
        return containerView
    }

    override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Stores the new state first and then reports the field as active, so a toggle counts as both
     * an edit and an activation.
     */
    private fun toggleValue(newValue: Boolean) {
        setValue(BooleanValue(newValue))
        delegate?.fieldDidBecomeActive(this)
    }

    /**
     * Null and non-Boolean defaults become false, so the default is always a BooleanValue; a
     * string "true" still yields BooleanValue(false).
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value? = BooleanValue((defaultValue as? Boolean)
            ?: false)

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Readonly fields ignore taps, because the switch is made non-clickable; the switch still
        // shows values applied from code.
        switchView.isClickable = !readonly
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        applyingValue = true
        try {
            // The type check guards the cast; a null value and any other type both show as
            // unchecked.
            if (value?.type is BooleanValueType) {
                switchView.isChecked = (value as BooleanValue).value
            } else {
                switchView.isChecked = false
            }
        } finally {
            applyingValue = false
        }
    }
}
