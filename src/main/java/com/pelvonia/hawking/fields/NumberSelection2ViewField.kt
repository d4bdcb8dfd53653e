/*
 * Shows a number chosen from a fixed list of items, with the item's description, as read-only
 * text. It is the display-only counterpart of the selectable input field. applyProperties loads
 * the items and the hide-description flag. valueView inflates the binding once, and applyValue and
 * applyLayoutProperties redraw the text through adjustLayout.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldTextSelection2ViewBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class NumberSelection2ViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Inflated lazily in valueView and read by adjustLayout and updateAppearance, so valueView has
     * to run before those calls.
     */
    private lateinit var binding: FieldTextSelection2ViewBinding

    private lateinit var _values: NumberSelectionValues
    private var _hideDescription: Boolean = false

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // Holds the items from the field properties. adjustLayout uses them to find the entry for
        // the current value.
        _values = NumberSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        adjustLayout(value)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The view is inflated once and reused on later calls.
        if (!::binding.isInitialized) {
            binding = FieldTextSelection2ViewBinding.inflate(inflater, contentView as ViewGroup, false)
        }

        return binding.root
    }

    /**
     * The reset flag is ignored; each value, including null, simply redraws the text.
     */
    override fun applyValue(value: Value?, reset: Boolean) {
        adjustLayout(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()

        val b = binding
        decorate(b.vTitleDescription)
    }

    private fun adjustLayout(value: Value?) {
        // An unmatched value shows empty text. The description is empty when hideDescription is
        // true, when nothing matches, or when the item has no description.
        val selectedValueItem = NumberSelectionValue.valueFor(value, _values.values)
        val mainText = selectedValueItem?.value?.toString() ?: ""
        val b = binding
        b.vTitleDescription.set(mainText, if (!_hideDescription && selectedValueItem != null) selectedValueItem.description ?: "" else "")
    }

    override fun preferredValueHeight(): Int =
        ViewGroup.LayoutParams.WRAP_CONTENT
}
