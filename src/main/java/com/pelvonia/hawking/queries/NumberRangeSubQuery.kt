/*
 * Turns two optional number fields into a range filter on one column, giving a query string of
 * bound clauses plus a short display text. The default bounds and whether the bounds are inclusive
 * are read once from the definition's properties at construction. The binding is created lazily by
 * queryView, so applyDefaultValue, startEditing, deactivate and generateInternal need queryView to
 * have run first. Pressing the keyboard's search action in the max field clears focus and asks the
 * delegate to run the search.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryNumberRangeBinding
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.numberArrayValueForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.Keyboard

class NumberRangeSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef) {

    private lateinit var binding: SubQueryNumberRangeBinding

    private val defaultValue: Pair<Number, Number>?
    private val inclusive: Boolean

    init {
        val numbers = subQueryDef.properties.numberArrayValueForKey(SubQueryPropertyKey.defaultValue)
        // The first two entries of the configured array become the min and max that
        // applyDefaultValue fills in.
        defaultValue = numbers?.let { it[0] to it[1] }

        inclusive = subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.inclusive, defaultValue = true)
    }

    override fun generateInternal(): SubQueryResult? {
        // Whole numbers parse as Long, and only other numbers as Double, so "5" stays 5 while
        // "5.5" becomes 5.5; text that parses as neither counts as a missing bound.
        val min = binding.etNumberMin.text.toString().toLongOrNull() ?: binding.etNumberMin.text.toString().toDoubleOrNull()
        val max = binding.etNumberMax.text.toString().toLongOrNull() ?: binding.etNumberMax.text.toString().toDoubleOrNull()

        if (min == null && max == null) return null

        // Mixed Long and Double bounds are compared as doubles; equal bounds pass, so 3 to 3 is
        // accepted.
        if (min != null && max != null && min.toDouble() > max.toDouble()) {
            throw SubQueryException(SubQueryException.Type.INVALID_RANGE)
        }

        // Build query
        val clauses = mutableListOf<String>()
        var strvalue: String = ""

        // With min 10, max 20 and inclusive set, the clauses become $col>="10" and $col<="20",
        // where col is the column's string form, and the display text is "10 - 20"; a missing side
        // leaves just "10 -" or "- 20".
        if (min != null) {
            val op = if (inclusive) ">=" else ">"
            clauses += "$${columnId.stringRepresentation}${op}\"${min}\""
            strvalue = "$min "
        }
        strvalue += "-"
        if (max != null) {
            val op = if (inclusive) "<=" else "<"
            clauses += "$${columnId.stringRepresentation}${op}\"${max}\""
            strvalue += " $max"
        }

        // The clauses are joined by a single space inside parentheses, even when only one bound is
        // present.
        val query = "( " + clauses.joinToString(" ") + " )"
        return SubQueryResult(query, strvalue)
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryNumberRangeBinding.inflate(inflater, contentView, false)

            binding.etNumberMax.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    deactivate()
                    delegate?.subQueryWantsToSearch(this)
                    true
                }
                else false
            }
        }
        return binding.root
    }

    override fun applyDefaultValue() {
        defaultValue?.let { (min, max) ->
            binding.etNumberMin.setText(min.toString())
            binding.etNumberMax.setText(max.toString())
        }
    }

    override fun startEditing() {
        val activity = scene.requireActivity()
        Keyboard.showKeyboard(activity, binding.etNumberMin)
    }

    override fun deactivate() {
        if (binding.etNumberMin.hasFocus()) {
            binding.etNumberMin.clearFocus()
            scene.activity?.let { Keyboard.hideKeyboard(it) }
        }
        if (binding.etNumberMax.hasFocus()) {
            binding.etNumberMax.clearFocus()
            scene.activity?.let { Keyboard.hideKeyboard(it) }
        }
    }

}
