/*
 * Offers a fixed list of numeric ranges in a text selection dialog and turns the chosen range into
 * a two-bound query clause. Each range is shown as an "a - b" label. The dialog hands back a
 * label, and didSelect matches that label to a range by comparing strings. The value setter then
 * refreshes the start and end labels, and generateInternal reads the same value, using the
 * inclusive flag to pick the comparison operators. queryView must inflate the binding before value
 * is assigned.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryNumberRangeSelectionBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.text.TextSelectionDialog
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.arrayValueForKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.numberArrayValueForKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.scenes.Scene
import org.json.JSONArray

internal class NumberRangeSelectionSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) : AbstractSubQuery(scene, context, subQueryDef), AbstractSelectionDialog.Delegate<TextSelectionValue> {

    companion object {
        /**
         * Same text as the literal in string(), so display values match the dialog labels.
         */
        private const val SEPARATOR = " - "
    }

    private lateinit var binding: SubQueryNumberRangeSelectionBinding

    /**
     * Each assignment refreshes the start and end labels through updateUI.
     */
    private var value: Pair<Number, Number>? = null
        set(value) {
            field = value
            updateUI()
        }
    /**
     * Takes the first two numbers of the array as start and end; any extra elements are ignored.
     */
    private val defaultValue: Pair<Number, Number>? = subQueryDef.properties.numberArrayValueForKey(SubQueryPropertyKey.defaultValue)?.let {
        Pair(it[0], it[1])
    }
    /**
     * Bounds are inclusive unless the property says otherwise.
     */
    private val inclusive: Boolean = subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.inclusive, true)
    /**
     * Each entry must be a JSON array whose first two items are Numbers, or the casts throw; a
     * missing property gives an empty list.
     */
    private val values: List<Pair<Number, Number>> = subQueryDef.properties.arrayValueForKey(SubQueryPropertyKey.values)?.map {
        val array = it as JSONArray
        Pair(array[0] as Number, array[1] as Number)
    } ?: emptyList()

    /**
     * Example: for a column representation price, inclusive, with the range (10, 20), the query is
     * ( $price>="10" $price<="20" ) and the display value is "10 - 20".
     */
    override fun generateInternal(): SubQueryResult? {
        value?.let {
            val start = it.first
            val end = it.second
            val gt = if (inclusive) ">=" else ">"
            val lt = if (inclusive) "<=" else "<"
            return SubQueryResult(
                query = "( $${columnId.stringRepresentation}$gt\"$start\" $${columnId.stringRepresentation}$lt\"$end\" )",
                displayValue = "$start$SEPARATOR$end"
            )
        }
        return null
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryNumberRangeSelectionBinding.inflate(inflater, contentView, false)
            binding.root.setOnClickListener {
                openPicker()
            }
            binding.ibNumberRangeStartPickerTrigger.setOnClickListener {
                openPicker()
            }
            binding.ibNumberRangeEndPickerTrigger.setOnClickListener {
                openPicker()
            }
        }
        return binding.root
    }

    override fun applyDefaultValue() {
        value = defaultValue
    }

    private fun openPicker() {
        delegate?.subQueryDidBecomeActive(this)
        // The current range is turned into the same label form so the dialog can mark it as
        // selected.
        val currentValue = value?.let {
            TextSelectionValue(it.string())
        }
        val items = values.map {
            TextSelectionValue(it.string())
        }
        val dialog = TextSelectionDialog()
        // Clearing is offered only when the sub-query is not required.
        dialog.set(
            label,
            items,
            currentValue,
            !required,
            false,
            this
        )
        presentDialog(dialog)
    }

    override fun didSelect(values: List<TextSelectionValue>, dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
        (values.firstOrNull() as TextSelectionValue?)?.let { selected ->
            // Map the selected label back to its range
            this.value = this.values.firstOrNull { it.string() == selected.value }
        }
    }

    override fun didCancel(dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
    }

    /**
     * Uses Number.toString, so 10 and 10.0 produce different labels and do not match each other.
     */
    private fun Pair<Number, Number>.string(): String {
        return "${first} - ${second}"
    }

    /**
     * With no value, both labels are blanked.
     */
    private fun updateUI() {
        value?.let {
            binding.tvNumberRangeStartLabel.text = it.first.toString()
            binding.tvNumberRangeEndLabel.text = it.second.toString()
        } ?: run {
            binding.tvNumberRangeStartLabel.text = ""
            binding.tvNumberRangeEndLabel.text = ""
        }
    }

}
