/*
 * Shows a number chosen from a fixed list of items, with an optional description, and lets the
 * user pick another one in a NumberSelectionDialog. The list and the hide-description flag come
 * from applyProperties. The view binding is inflated lazily in valueView. Every value change,
 * whether from layout, a default or a dialog selection, is drawn by adjustLayout. The field is its
 * own dialog delegate, so didSelect and didCancel close the dialog it opens.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.number.NumberSelectionDialog
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value

class NumberSelection2InputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context), AbstractSelectionDialog.Delegate<NumberSelectionValue> {

    /**
     * Created in valueView. applyProperties, updateAppearance and adjustLayout all read it, so
     * valueView must run before them or the lateinit access throws.
     */
    private lateinit var binding: FieldTextSelection2InputBinding

    /**
     * The selectable items built from the field properties; both the display and the dialog read
     * this list.
     */
    private lateinit var _values: NumberSelectionValues
    private var _hideDescription: Boolean = false

    override val missingMessage: String get() = scene.getString(R.string.selection_input_field_missing_value)

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        _values = NumberSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)

        val b = binding
        // The picker icon is shown only when the field can be edited.
        b.ibSelectIcon.setVisible(!readonly)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        adjustLayout(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()

        val b = binding
        decorate(b.vTitleDescription)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // Inflates once and reuses the same view on later calls.
        if (!::binding.isInitialized) {
            val b = FieldTextSelection2InputBinding.inflate(inflater, contentView as ViewGroup, false)
            binding = b

            b.root.setSingleClickListener { editValue() }
        }

        return binding.root
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        // Only a Number default becomes a value. Anything else, such as the string "5", leaves the
        // field empty.
        return if (defaultValue is Number)
            NumberValue(defaultValue)
        else
            null
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        adjustLayout(value)
    }

    override fun startEditing(ui: Boolean) {
        // Editing without UI does nothing, because a choice needs the dialog.
        if (ui) {
            editValue()
        }
    }

    override fun didSelect(values: List<NumberSelectionValue>, dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        // An empty selection, which the dialog allows when the field is not required, clears the
        // value. Otherwise only the first selected item's number is stored.
        value = if (values.isEmpty()) null else NumberValue((values.first() as NumberSelectionValue).value)
        adjustLayout(value)
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        dialog.dismiss()
    }

    private fun adjustLayout(value: Value?) {
        // When no item matches the value, the main text and the description are both empty. The
        // description is also blanked when hideDescription is set or the matched item has none.
        val selectedValueItem = NumberSelectionValue.valueFor(value, _values.values)
        val mainText = selectedValueItem?.value?.toString() ?: ""
        val b = binding
        b.vTitleDescription.set(mainText, if (!_hideDescription && selectedValueItem != null) selectedValueItem.description ?: "" else "")
    }

    private fun editValue() {
        // A readonly field never opens the dialog, so the dialog is always created with readonly =
        // false.
        if (readonly) return

        // The preselected item is the one whose number equals the current value. A non-number or
        // empty value matches no item, so the dialog opens without a preselection.
        val numberKey = (value as? NumberValue)?.value
        val selectedValueItem = _values.values.find { it.value == numberKey }
        NumberSelectionDialog().apply {
            set(
                title = fieldDef.label,
                numbers = _values.values,
                selectedNumber = selectedValueItem,
                allowNull = !required,
                readonly = false,
                delegate = this@NumberSelection2InputField
            )
        }.let { presentPicker(it) }
    }

    override fun preferredValueHeight(): Int =
        ViewGroup.LayoutParams.WRAP_CONTENT
}
