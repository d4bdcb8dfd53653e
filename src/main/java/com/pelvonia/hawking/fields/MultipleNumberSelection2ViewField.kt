/*
 * Displays a read-only list of the number values currently stored for a record field, and opens a
 * read-only dialog listing them when any row is tapped. applyProperties builds the
 * NumberSelectionValues converter and the hide-description flag, and must run before applyValue,
 * which resolves the stored Value into _selectedValues. bindValue turns that list into adapter
 * rows. bindValue and updateAppearance both use the adapter, so valueView must have inflated the
 * layout first. Taps reach the field through the adapter delegate, and the dialog callbacks only
 * dismiss it, so the stored value is never changed here.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.number.NumberSelectionDialog
import com.pelvonia.hawking.fields.multipleNumberSelection.MultipleNumberSelection2ViewAdapter
import com.pelvonia.hawking.fields.multipleNumberSelection.MultipleNumberSelectionItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

/**
 * A field that shows the selected values of a multiple number selection.
 */
class MultipleNumberSelection2ViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) :
    AbstractField(fieldDef, recordId, values, flag, scene, context),
    AbstractSelectionDialog.Delegate<NumberSelectionValue>,
    MultipleNumberSelection2ViewAdapter.Delegate {

    companion object {
        /**
         * Caps the rows shown. When there are more values than this, bindValue shows MAX_ITEMS - 1
         * values plus one "more" row, so the list stays at this count.
         */
        private const val MAX_ITEMS = 5
    }

    // Properties

    private lateinit var _values: NumberSelectionValues
    /**
     * When true, each value is shown in its withoutDescription form. It is re-read from the
     * property map on every applyProperties call and defaults to false.
     */
    private var _hideDescription: Boolean = false

    // State

    private var _selectedValues: List<NumberSelectionValue> = listOf()

    // Views

    private lateinit var adapter: MultipleNumberSelection2ViewAdapter
    private lateinit var binding: FieldMultipleTextSelection2InputBinding

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        _values =
            NumberSelectionValues(properties = properties)
        _hideDescription =
            properties.boolPropertyForKey(
                key = RecordSceneFieldPropertyKey.hideDescription,
                defaultValue = false
            )
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        bindValue()
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(adapter)
    }

    override fun preferredValueHeight(): Int =
        ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Called when an item is tapped to show the selected values in a dialog.
     */
    private fun handleTap() {
        // The dialog lists only the values already selected, with none preselected and readonly
        // set, so it acts as a detail view. Its delegate callbacks below only dismiss it.
        val dialog = NumberSelectionDialog()
        dialog.set(
            title = fieldDef.label,
            numbers = _selectedValues,
            selectedNumbers = listOf(),
            allowNull = !required,
            readonly = true,
            delegate = this
        )
        presentPicker(dialog)
    }

    /**
     * Called to fill the field view with the current value.
     */
    private fun bindValue() {
        val number = _selectedValues
            .map { if (_hideDescription) it.withoutDescription else it }
            .map { MultipleNumberSelectionItem(it, true) }
        // An empty selection still shows one read-only placeholder row instead of an empty list.
        if (number.isEmpty()) {
            adapter.setData(
                listOf(
                    MultipleNumberSelectionItem(
                        readOnly = true
                    )
                )
            )
        } else if (number.count() > MAX_ITEMS) {
            // For example, 7 values keep indices 0 to 3 and append a "more" row, giving 5 rows.
            // Exactly 5 values fall to the else branch and are all shown.
            val editedNumbers = number.subList(0, MAX_ITEMS - 1).toMutableList()
            editedNumbers.add(
                MultipleNumberSelectionItem(
                    readOnly = false,
                    isMore = true
                )
            )
            adapter.setData(
                editedNumbers
            )
        } else {
            adapter.setData(number)
        }
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        // The reset flag is not used. Every new value replaces the whole selection and rebuilds
        // the rows.
        _selectedValues = _values.values(value)
        bindValue()
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The layout and adapter are created only on the first call. Later calls return the same
        // root, so the adapter keeps its rows.
        if (!::binding.isInitialized) {
            binding = FieldMultipleTextSelection2InputBinding.inflate(
                inflater,
                contentView as ViewGroup,
                false
            )
            adapter = MultipleNumberSelection2ViewAdapter(this)
            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter
            // The overlay is hidden so taps land on the list rows, whose adapter reports them
            // through onItemPressed.
            binding.touchableArea.setVisible(false)
        }
        return binding.root
    }

    // AbstractSelectionDialog.Delegate

    override fun didSelect(values: List<NumberSelectionValue>, dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        // Because the dialog is read-only, a selection leaves _selectedValues untouched.
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        dialog.dismiss()
    }

    // MultipleNumberSelection2ViewAdapter.Delegate

    override fun onItemPressed(item: MultipleNumberSelectionItem) {
        // Every row, including the placeholder and "more" rows, opens the same dialog. The pressed
        // item is ignored.
        handleTap()
    }
}
