/*
 * A text label field that can be made multiline, where opening the value toggles the label between
 * its configured height and the full height of its text. applyProperties sets the multiline flag,
 * openDisplayValue flips expanded, and preferredValueHeight reads both flags whenever
 * updateValueHeight asks for a height.
 */
package com.pelvonia.hawking.fields

import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.heightPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

open class LabelViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Set from the multiline property in applyProperties; stays false until then and when the
     * property is absent.
     */
    private var multiline = false

    // whether the multiline label is shown at full height
    private var expanded = false

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        multiline = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.multiline, false)
        label.isSingleLine = !multiline
    }

    /**
     * The value argument is ignored, so opening any value behaves like opening the displayed one.
     */
    override fun openValue(value: Value) = openDisplayValue()

    override fun openDisplayValue() {
        // Single-line labels ignore opening; multiline ones alternate between expanding and
        // collapsing on each open.
        if (multiline) {
            if (expanded)
                collapse()
            else
                expand()
        }
    }

    private fun collapse() {
        expanded = false
        updateValueHeight()
    }

    private fun expand() {
        expanded = true
        updateValueHeight()
    }

    /**
     * Wraps content only when multiline, expanded and the text overflows the current height;
     * otherwise it uses the height property raised to the minimum, for example a height of 40 with
     * a minimum of 56 gives 56.
     */
    override fun preferredValueHeight(): Int = if (multiline && expanded && label.truncated()) {
        ConstraintLayout.LayoutParams.WRAP_CONTENT
    } else {
        fieldDef.properties.heightPropertyForKey(
            RecordSceneFieldPropertyKey.height,
            scene.requireContext()
        ).coerceAtLeast(minimumValueHeight())
    }

}
