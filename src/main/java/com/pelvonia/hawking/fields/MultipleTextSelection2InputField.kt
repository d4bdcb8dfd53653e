/*
 * Lets the user choose several text options for a record field and shows the choices as a list of
 * rows. applyProperties builds the TextSelectionValues converter, which maps stored Values to
 * options and provides the option list. valueView wires a tap on the touchable area to editValue,
 * which opens a TextSelectionDialog with the current choices preselected. didSelect writes the
 * result back as an array of strings, or null, and rebinds the list. Default values are accepted
 * only when they match an existing option.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.text.TextSelectionDialog
import com.pelvonia.hawking.fields.multipleTextSelection.MultipleTextSelection2InputAdapter
import com.pelvonia.hawking.fields.multipleTextSelection.MultipleTextSelectionItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value

class MultipleTextSelection2InputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context),
    AbstractSelectionDialog.Delegate<TextSelectionValue> {

    companion object {

        /**
         * Caps the rows shown. Beyond this, MAX_ITEMS - 1 choices are shown plus a "more" row.
         */
        private const val MAX_ITEMS = 5
    }

    // Properties

    private lateinit var _values: TextSelectionValues
    private var _hideDescription: Boolean = false

    // Views

    private lateinit var adapter: MultipleTextSelection2InputAdapter
    private lateinit var binding: FieldMultipleTextSelection2InputBinding

    override val missingMessage: String
        get() = scene.getString(R.string.selection_input_field_missing_value)

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        _values =
            TextSelectionValues(properties = properties)
        _hideDescription =
            properties.boolPropertyForKey(
                key = RecordSceneFieldPropertyKey.hideDescription,
                defaultValue = false
            )
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        // Rows are rebuilt from the current value whenever layout properties change, so valueView
        // must already have created the adapter.
        bindValue(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(adapter)
    }

    override fun preferredValueHeight(): Int =
        ViewGroup.LayoutParams.WRAP_CONTENT

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        // These are the option strings this field offers. Default entries that are not among them
        // are dropped.
        val values = _values.values(this).map { it.value }

        // For example, with options "a" and "b", a default of ["b", "z"] gives an array holding
        // "b", a default of "z" gives null, and an empty list gives null because firstOrNull is
        // not a String.
        return if (
            defaultValue is Iterable<*> &&
            defaultValue.firstOrNull() is String
        ) {
            val defaultValues = defaultValue
                .map { it as String }
                .filter { values.contains(it) }
                .map { StringValue(value = it) }
            if (defaultValues.isNotEmpty()) {
                ArrayValue(value = defaultValues)
            } else null
        } else if (defaultValue is String && values.contains(defaultValue)) {
            ArrayValue(value = listOf(StringValue(value = defaultValue)))
        } else null
    }

    override fun valueView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = FieldMultipleTextSelection2InputBinding.inflate(
                inflater,
                contentView as ViewGroup,
                false
            )
            adapter = MultipleTextSelection2InputAdapter()
            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter
            // The whole touchable area opens the picker through a single-click listener.
            binding.touchableArea.setSingleClickListener { editValue() }
        }
        return binding.root
    }

    /**
     * Here the default-value path only refreshes the rows from the given value.
     */
    override fun applyValueWithDefaultValue(value: Value?) {
        bindValue(value)
    }

    /**
     * Called when the field is tapped to let the user pick a text value.
     */
    private fun editValue() {
        val dialog = TextSelectionDialog()
        // All options are offered with the current choices preselected. Clearing is allowed only
        // when the field is not required, and the readonly state is passed through.
        dialog.set(
            title = fieldDef.label,
            strings = this._values.values(this),
            selectedStrings = textSelectionValues(value),
            allowNull = !required,
            readonly = readonly,
            delegate = this
        )
        presentPicker(dialog)
    }

    override fun startEditing(ui: Boolean) {
        // When ui is false, no dialog opens and nothing changes.
        if (ui) {
            editValue()
        }
    }

    /**
     * Called to fill the field view with the current value.
     */
    private fun bindValue(value: Value?) {
        val numbers = textSelectionValues(value)
            .map { if (_hideDescription) it.withoutDescription else it }
            .map { MultipleTextSelectionItem(it, readonly) }
        // An empty value shows one placeholder row that carries the field's readonly flag.
        if (numbers.isEmpty()) {
            adapter.setData(
                listOf(
                    MultipleTextSelectionItem(
                        readOnly = readonly
                    )
                )
            )
        } else if (numbers.count() > MAX_ITEMS) {
            // For example, 6 choices keep the first 4 and add a "more" row, giving 5 rows in all.
            val editedNumbers = numbers.subList(0, MAX_ITEMS - 1).toMutableList()
            editedNumbers.add(
                MultipleTextSelectionItem(
                    readOnly = readonly,
                    isMore = true
                )
            )
            adapter.setData(
                editedNumbers
            )
        } else {
            adapter.setData(
                numbers
            )
        }
    }

    /**
     * Resolves a stored value into the matching selection values, passing this field as the second
     * argument.
     */
    private fun textSelectionValues(value: Value?) = this._values.values(value, this)

    // AbstractSelectionDialog.Delegate

    override fun didSelect(values: List<TextSelectionValue>, dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
        // An empty selection clears the value to null rather than an empty array. Otherwise each
        // chosen option's value string is wrapped in the order the dialog returns them.
        this.value = if (values.isEmpty()) {
            null
        } else {
            val resultArray = ArrayValue(values.map {
                StringValue(value = (it as TextSelectionValue).value)
            })
            resultArray
        }
        // The rows are rebuilt from the newly assigned value.
        bindValue(value = this.value)
    }

    override fun didCancel(dialog: AbstractSelectionDialog<TextSelectionValue>) {
        // Cancelling leaves the value and rows unchanged.
        dialog.dismiss()
    }
}
