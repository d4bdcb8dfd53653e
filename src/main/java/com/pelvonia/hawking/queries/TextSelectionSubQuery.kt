package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryTextSelectionBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.text.TextSelectionDialog
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.model.property.stringArrayValueForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.touch.setSingleClickListener

/**
 * Single-choice picker over a fixed list of strings from the definition.
 */
class TextSelectionSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef)
    : AbstractSubQuery(scene, context, subQueryDef), AbstractSelectionDialog.Delegate<TextSelectionValue> {
    private val operator = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: "="
    private val defaultValue = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.defaultValue)
    /**
     * With no values property the list is empty and the picker has no choices.
     */
    private val values = subQueryDef.properties.stringArrayValueForKey(SubQueryPropertyKey.values)?.toList() ?: listOf()

    private lateinit var binding: SubQueryTextSelectionBinding
    /**
     * The setter updates the label, so it must not be set before queryView has created binding.
     */
    private var value: String? = null
        set(value) {
            field = value
            updateUI()
        }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryTextSelectionBinding.inflate(inflater, contentView, false)
                .also {
                    it.root.setSingleClickListener { openPicker() }
                    it.ibPickerTrigger.setSingleClickListener { openPicker() }
                }
        }
        return binding.root
    }

    override fun applyDefaultValue() {
        // Requires queryView to have run first, since the setter writes to binding.
        value = defaultValue
    }

    override fun generateInternal(): SubQueryResult? {
        val value = value ?: return null
        // The first $ is literal. With column c1, operator = and value abc this yields $c1="abc",
        // with escape applied to the value.
        val query = "$${columnId.stringRepresentation}$operator\"${escape(value)}\""
        return SubQueryResult(query, value)
    }

    private fun openPicker() {
        // The delegate hears of the activation before the dialog opens.
        delegate?.subQueryDidBecomeActive(this)
        val selected = value?.let(::TextSelectionValue)
        val choices = values.map(::TextSelectionValue)
        val dialog = TextSelectionDialog().also {
            it.set(label, choices, selected, !required, false, delegate = this)
        }
        presentDialog(dialog)
    }

    private fun updateUI() {
        binding.tvTextLabel.text = value
    }

    override fun didSelect(values: List<TextSelectionValue>, dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
        // Only the first selection is kept. An empty list clears the value, so generateInternal
        // then returns null.
        this.value = values.firstOrNull()?.value
    }

    override fun didCancel(dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
    }
}
