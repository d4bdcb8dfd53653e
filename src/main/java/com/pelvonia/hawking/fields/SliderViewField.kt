/*
 * Shows a numeric record field as a read-only slider, reusing the slider input layout. valueView
 * inflates that layout once. applyProperties reads the lateinit binding to set bounds, labels and
 * step, so valueView must run before it. applyValue moves the slider only for number values. No
 * delegate is attached, so the slider never writes back to the record.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldSliderInputBinding
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.numberValueForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.views.SliderView
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException

class SliderViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext) : AbstractField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Assigned only in valueView; applyProperties, applyValue and updateAppearance all depend on
     * it.
     */
    private lateinit var binding: FieldSliderInputBinding

    override fun valueView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            // Unlike the input variant, no slider delegate is registered, so slider movement
            // produces no callbacks here.
            binding = FieldSliderInputBinding.inflate(inflater, contentView as ViewGroup, false)
        }
        return binding.root
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Mode is VIEW whatever readonly says; bounds and step are converted to Float, and missing
        // keys pass null.
        binding.slider.set(
                sliderType = SliderView.SliderType.VIEW,
                max = properties.numberValueForKey(RecordSceneFieldPropertyKey.maximum)?.toFloat(),
                min = properties.numberValueForKey(RecordSceneFieldPropertyKey.minimum)?.toFloat(),
                maxLabel = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.maximumLabel),
                minLabel = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.minimumLabel),
                step = properties.numberValueForKey(RecordSceneFieldPropertyKey.step)?.toFloat()
        )
    }

    /**
     * The reset flag is not consulted. A null or non-number value leaves the slider where it was,
     * whereas SliderInputField moves it to 0.
     */
    override fun applyValue(value: Value?, reset: Boolean) {
        if (value is NumberValue) {
            binding.slider.updateValue(value.value.toFloat())
        }
    }

    override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun updateAppearance() {
        super.updateAppearance()
        binding.apply {
            decorate(slider)
        }
    }
}
