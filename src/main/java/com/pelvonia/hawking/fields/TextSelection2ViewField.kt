/*
 * Provides a read-only display of a text selection value. It shows the matching option's text and,
 * unless hideDescription is set, its description. applyProperties loads the options and the flag.
 * applyValue and applyLayoutProperties both re-render through adjustLayout. Both need _values from
 * applyProperties and the binding from valueView, or the lateinit access throws.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldTextSelection2ViewBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class TextSelection2ViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Built from the properties in applyProperties and queried again through values(this) on every
     * render.
     */
    private lateinit var _values: TextSelectionValues
    private var _hideDescription: Boolean = false

    private lateinit var binding: FieldTextSelection2ViewBinding

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        _values = TextSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)

        adjustLayout(value)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // Inflated once; repeated calls reuse the same binding and root view.
        if (!this::binding.isInitialized) {
            binding = FieldTextSelection2ViewBinding.inflate(inflater, contentView, false)
        }
        return binding.root
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        // The reset flag is not used; every value change triggers a full re-render.
        adjustLayout(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(binding.vTitleDescription)
    }

    private fun adjustLayout(value: Value?) {
        // For example, a StringValue "B" with an option "B" described as "Beta" shows "B" and
        // "Beta". An unmatched value shows empty text and an empty description.
        val values = _values.values(this)
        val selectionValue = TextSelectionValue.valueFor(value, values)

        val text = selectionValue?.value ?: ""
        val description = if (_hideDescription || selectionValue == null) "" else selectionValue.description ?: ""
        binding.vTitleDescription.set(text, description)
    }

    override fun preferredValueHeight(): Int {
        // Wraps content, so the row grows to fit the title and description.
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }
}
