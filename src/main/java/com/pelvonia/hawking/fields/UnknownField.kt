package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

/**
 * Field that shows a fixed layout and ignores every value given to it.
 */
class UnknownField(fieldDef: RecordSceneFieldDef,
                   recordId: GlobalId?,
                   values: MutableValues,
                   flag: Flag,
                   scene: FieldRecordScene,
                   context: SceneCollectionContext
) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    private var containerView: View? = null

    /**
     * Nothing is shown from the value, so there is nothing to update.
     */
    override fun applyValue(value: Value?, reset: Boolean) { }

    /**
     * Inflates the layout once and returns the same view on later calls. The content view is
     * passed only to give it layout parameters, and with `false` it is not attached to it here.
     */
    override fun valueView(inflater: LayoutInflater): View {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.field_unknown, contentView as ViewGroup, false)
        }
        return containerView!!
    }


}
