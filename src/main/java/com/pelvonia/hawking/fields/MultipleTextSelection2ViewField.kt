/*
 * Shows a multiple text selection value as a read-only list of at most five rows and opens a text
 * selection dialog when any row is pressed. applyProperties builds the TextSelectionValues from
 * the field properties and reads the hide-description flag. applyValue then turns the stored Value
 * into _selectedValues through it, and bindValue pushes matching rows to the adapter. valueView
 * creates the binding and adapter, so it must run before applyLayoutProperties, applyValue or
 * updateAppearance, which all use the adapter.
 */
package com.pelvonia.hawking.fields

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldMultipleTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.text.TextSelectionDialog
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.fields.multipleTextSelection.MultipleTextSelection2ViewAdapter
import com.pelvonia.hawking.fields.multipleTextSelection.MultipleTextSelectionItem
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.NotScrollableLayoutManager
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class MultipleTextSelection2ViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) : AbstractField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context,
), AbstractSelectionDialog.Delegate<TextSelectionValue>, MultipleTextSelection2ViewAdapter.Delegate {

    companion object {
        /**
         * Row cap for the list: beyond it the last visible row becomes a "more" row.
         */
        private const val MAX_ITEMS = 5
    }

    /**
     * Set only in applyProperties; applyValue reads it, so properties must be applied before any
     * value.
     */
    private lateinit var _values: TextSelectionValues
    private var _hideDescription = false
    /**
     * The current selection, replaced whole on each applyValue and passed to the dialog as its
     * preselection.
     */
    private var _selectedValues: List<TextSelectionValue> = listOf()

    private lateinit var binding : FieldMultipleTextSelection2InputBinding
    private lateinit var adapter: MultipleTextSelection2ViewAdapter

    override fun preferredValueHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun valueView(inflater: LayoutInflater): View {
        // Guard keeps one binding and adapter per field, so repeated calls return the same view.
        if (!::binding.isInitialized) {
            binding = FieldMultipleTextSelection2InputBinding.inflate(inflater, contentView as ViewGroup, false)
            adapter = MultipleTextSelection2ViewAdapter(this)

            binding.rvSelection.layoutManager = NotScrollableLayoutManager(scene.requireContext())
            binding.rvSelection.adapter = adapter
            // Taps are handled per item through onItemPressed
            binding.touchableArea.setVisible(false)
        }
        return binding.root
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Rebuilt on each property pass, so later values are resolved against the latest
        // properties.
        _values = TextSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        bindValue()
    }

    private fun handleTap() {
        presentPicker(
            TextSelectionDialog().apply { set(fieldDef.label, _selectedValues, listOf(), !required, true, this@MultipleTextSelection2ViewField)
            })
    }

    private fun bindValue() {
        // Every row is read-only; with _hideDescription set, each value is shown through
        // withoutDescription.
        val list = _selectedValues.map { MultipleTextSelectionItem(value = if (_hideDescription) it.withoutDescription else it, readOnly = true) }

        // An empty selection still shows one blank row, so the list never collapses to nothing and
        // stays pressable.
        if (list.isEmpty()) {
            adapter.setData(listOf(MultipleTextSelectionItem(readOnly = true)))
        } else {
            if (list.size > MAX_ITEMS) {
                // For example, 7 values give subList(0, 4), four rows, plus one "more" row, so
                // exactly MAX_ITEMS rows appear.
                adapter.setData(list.subList(0, MAX_ITEMS - 1).toMutableList().also {
                    it.add(MultipleTextSelectionItem(readOnly = false, isMore = true))
                })
            } else {
                adapter.setData(list)
            }
        }

    }

    override fun applyValue(value: Value?, reset: Boolean) {
        // Resolution goes through _values, so a value applied before applyProperties hits an
        // uninitialized lateinit.
        _selectedValues = _values.values(value, this)
        bindValue()
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(adapter)
    }

    override fun didSelect(
        values: List<TextSelectionValue>,
        dialog: AbstractSelectionDialog<TextSelectionValue>
    ) {
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
    }

    /**
     * Every row, the blank placeholder and the "more" row included, opens the same dialog.
     */
    override fun onItemPressed(item: MultipleTextSelectionItem) {
        handleTap()
    }
}
