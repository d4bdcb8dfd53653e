/*
 * Lets the user pick one number from a configured list in a selection dialog and turns it into a
 * single comparison clause on the column. The picked number is held in value, and setValue is the
 * only path that changes it and refreshes the label. Tapping the row or its trigger button opens
 * the dialog with this object as delegate, and the dialog reports back through didSelect or
 * didCancel. The binding is created lazily in queryView, which must run before a default value or
 * a selection can reach the label.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryNumberSelectionBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.number.NumberSelectionDialog
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.model.property.numberArrayValueForKey
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.touch.setSingleClickListener

class NumberSelectionSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef), AbstractSelectionDialog.Delegate<NumberSelectionValue> {

    private lateinit var binding: SubQueryNumberSelectionBinding

    /**
     * Null means nothing is selected, and generateInternal then yields no result.
     */
    private var value: Number? = null

    private val defaultValue: Number?
    private val operator: String
    private val values: Array<Number>

    init {
        // Falls back to "=" when the operator property is absent or empty.
        operator = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="
        defaultValue = subQueryDef.properties.numberValueForKey(SubQueryPropertyKey.defaultValue)
        values = subQueryDef.properties.numberArrayValueForKey(SubQueryPropertyKey.values) ?: emptyArray()
    }

    // Subquery methods

    override fun generateInternal(): SubQueryResult? {
        val value = value ?: return null
        // With operator ">" and value 3, this gives $col>"3" and the display text "3".
        val query = "$${ columnId.stringRepresentation }${ operator }\"${ value }\""
        val strValue = value.toString()
        return SubQueryResult(query, strValue)
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryNumberSelectionBinding.inflate(inflater, contentView, false)
            binding.root.setSingleClickListener {
                openNumberPicker()
            }
            binding.ibPickerTrigger.setSingleClickListener {
                openNumberPicker()
            }
        }
        return binding.root
    }

    override fun applyDefaultValue() {
        setValue(defaultValue)
    }

    // Abstract selection dialog delegate

    override fun didSelect(values: List<NumberSelectionValue>, dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        // Only the first selected value is used
        val first = values.firstOrNull()
        // An empty selection list sets value to null.
        setValue(first?.value)
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<NumberSelectionValue>) {
        dialog.dismiss()
    }

    // Misc

    private fun setValue(value: Number?) {
        this.value = value
        updateUI()
    }

    private fun openNumberPicker() {
        // The current value is wrapped so the dialog can mark it as selected, and allowNull lets
        // the user clear the value when the subquery is not required.
        val selectedItem = value?.let { NumberSelectionValue(it) }
        val dialog = NumberSelectionDialog().apply {
            set(
                title = label,
                numbers = values.map { NumberSelectionValue(it) },
                selectedNumber = selectedItem,
                allowNull = !required,
                readonly = false,
                delegate = this@NumberSelectionSubQuery
            )
        }
        presentDialog(dialog)
    }

    private fun updateUI() {
        // A null value leaves the label with no text.
        binding.tvNumberLabel.text = value?.toString()
    }

}
