/*
 * Edits a value that is an ArrayValue of NumberValue entries chosen from a fixed candidate list
 * taken from the field properties. applyProperties builds the candidates and the hide-description
 * flag, and valueView creates the binding and adapter once. bindValue turns the current value into
 * adapter rows, and a tap opens a NumberSelectionDialog whose didSelect writes the choice back
 * through setValue and rebinds. applyProperties must run before valueForDefaultValue and
 * bindValue, and valueView before bindValue, applyLayoutProperties and updateAppearance, because
 * each reads a lateinit field.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.number.NumberSelectionDialog
import com.pelvonia.hawking.fields.multipleNumberSelection.MultipleNumberSelection2InputAdapter
import com.pelvonia.hawking.fields.multipleNumberSelection.MultipleNumberSelectionItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value

class MultipleNumberSelection2InputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) : AbstractInputField(
    fieldDef, recordId,
    values, flag, scene, context
), AbstractSelectionDialog.Delegate<NumberSelectionValue> {

    companion object {
        /**
         * Past this many selected numbers, bindValue collapses the list to four rows plus a "more"
         * row.
         */
        private const val MAX_ITEMS = 5
    }

    /**
     * Holds the candidate numbers the picker offers, and maps a stored value back to selection
     * entries.
     */
    private lateinit var _values: NumberSelectionValues

    /**
     * When true, rows show the withoutDescription variant of each entry.
     */
    private var _hideDescription = false

    private lateinit var adapter: MultipleNumberSelection2InputAdapter

    private lateinit var binding: FieldMultipleTextSelection2InputBinding

    override fun preferredValueHeight(): Int {
        return WRAP_CONTENT
    }

    override val missingMessage: String get() {
        return scene.getString(R.string.selection_input_field_missing_value)
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        _values = NumberSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        bindValue(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(adapter)
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        // Defaults are kept only if they equal a candidate's value, and contains compares with
        // equals, so a default must have the same numeric type as the candidates.
        val candidateValues = _values.values.map { it.value }
        return when {
            // A list counts as numbers when its first element is a Number; for example, default
            // [2, 7] with candidates 1 to 5 gives ArrayValue of [2], while [7] gives null because
            // nothing survives the filter.
            defaultValue is Iterable<*> && defaultValue.firstOrNull() is Number -> {
                val values = defaultValue.filter {
                    it as Number
                    candidateValues.contains(it)
                }
                val numberValues = values.map { NumberValue(it as Number) }
                if (numberValues.isEmpty()) null else ArrayValue(numberValues)
            }
            // A single candidate number is wrapped into a one-element array, so the value has the
            // same shape as a picker result.
            defaultValue is Number ->
                if (candidateValues.contains(defaultValue)) {
                    val numberValues = listOf(NumberValue(defaultValue))
                    ArrayValue(numberValues)
                } else {
                    null
                }
            else -> null
        }
    }

    override fun valueView(inflater: LayoutInflater): View {

        if (!this::binding.isInitialized) {
            binding = FieldMultipleTextSelection2InputBinding.inflate(inflater, contentView as ViewGroup, false)

            adapter = MultipleNumberSelection2InputAdapter()
            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter

            // Taps open the picker even for readonly fields; the dialog receives the readonly flag
            // itself.
            binding.touchableArea.setSingleClickListener {
                editValue()
            }
        }

        return binding.root
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        bindValue(value)
    }

    private fun editValue() {
        // The dialog preselects the current numbers, permits an empty choice only when the field
        // is not required, and answers through didSelect or didCancel on this field.
        presentPicker(
            NumberSelectionDialog().apply {
                set(
                    title = fieldDef.label,
                    numbers = _values.values,
                    selectedNumbers = numberSelectionValues(value),
                    allowNull = !required,
                    readonly = readonly,
                    delegate = this@MultipleNumberSelection2InputField
                )
            }
        )
    }

    override fun startEditing(ui: Boolean) {
        // Editing started without ui does nothing, because this field has no inline editor.
        if (ui) {
            editValue()
        }
    }

    private fun bindValue(value: Value?) {
        val numberValues = numberSelectionValues(value)
        val items = numberValues
            .map {
                MultipleNumberSelectionItem(
                    if (_hideDescription) it.withoutDescription else it,
                    readonly
                )
            }
        if (items.isEmpty()) {
            // An empty selection still shows one row holding a null item, so the touchable area
            // keeps a visible entry.
            adapter.setData(listOf(MultipleNumberSelectionItem(null, readonly)))
        } else if (items.size > MAX_ITEMS) {
            // Too many selections: show the first four followed by a "more" placeholder
            adapter.setData(
                items.subList(0, 4)
                    .toMutableList()
                    .apply {
                        add(MultipleNumberSelectionItem(null, readonly, true))
                    }
            )
        } else {

            // Up to MAX_ITEMS rows are shown unchanged; for example, five selections give five
            // rows, while six give four rows plus the "more" row.
            adapter.setData(items)
        }
    }

    /**
     * The matching of a stored value to candidate entries is left to NumberSelectionValues.values.
     */
    private fun numberSelectionValues(value: Value?): List<NumberSelectionValue> = _values.values(value)

    override fun didSelect(values: List<NumberSelectionValue>, dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        dialog.dismiss()
        // An empty choice stores null instead of an empty array, matching valueForDefaultValue,
        // which returns null when nothing matches.
        if (values.isEmpty()) {
            setValue(null)
        } else {
            setValue(ArrayValue(values.map { NumberValue(it.value) }))
        }
        // The rows are rebuilt from the field's value property after setValue, so they show what
        // was actually stored.
        bindValue(value)
    }

    override fun didCancel(dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        // Cancelling only closes the dialog and leaves the value as it was.
        dialog.dismiss()
    }
}
