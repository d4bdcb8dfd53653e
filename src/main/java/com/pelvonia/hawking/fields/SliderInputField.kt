/*
 * Binds a numeric record field to a SliderView the user can drag. valueView inflates the slider
 * layout once and registers this field as the slider's delegate. applyProperties then sets the
 * slider's mode, bounds, labels and step, so valueView must run first because binding is lateinit.
 * Stored values reach the slider through applyValueWithDefaultValue, and slider moves come back
 * through onValueChanged, which wraps the float in a NumberValue for setValue.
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

class SliderInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext)
    : AbstractInputField(fieldDef, recordId, values, flag, scene, context), SliderView.Delegate {

    /**
     * Assigned only in valueView; every other member reads it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FieldSliderInputBinding

    override fun valueView(inflater: LayoutInflater): View {
        // Inflation happens once, so repeated valueView calls return the same root and keep the
        // single delegate registration.
        if (!::binding.isInitialized) {
            // Passing contentView with attachToParent false gives the root layout params from that
            // parent without adding it; the caller places the returned view.
            binding = FieldSliderInputBinding.inflate(inflater, contentView as ViewGroup, false)
            binding.slider.delegate = this
        }
        return binding.root
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // Readonly fields get VIEW mode and all others EDIT; each numeric property is converted to
        // Float, and an absent key passes null for that argument.
        binding.slider.set(
                sliderType = if (readonly) SliderView.SliderType.VIEW else SliderView.SliderType.EDIT,
                max = properties.numberValueForKey(RecordSceneFieldPropertyKey.maximum)?.toFloat(),
                min = properties.numberValueForKey(RecordSceneFieldPropertyKey.minimum)?.toFloat(),
                maxLabel = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.maximumLabel),
                minLabel = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.minimumLabel),
                step = properties.numberValueForKey(RecordSceneFieldPropertyKey.step)?.toFloat()
        )
    }

    override fun preferredValueHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun updateAppearance() {
        super.updateAppearance()
        binding.apply {
            decorate(slider)
        }
    }

    /**
     * Only a Number becomes a default: 5 yields NumberValue(5), while the string "5" or null
     * yields null.
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        return (defaultValue as? Number)?.let { NumberValue(it) }
    }

    /**
     * Any value that is not a NumberValue, including null, puts the slider at 0f; NumberValue(7)
     * puts it at 7f.
     */
    override fun applyValueWithDefaultValue(value: Value?) {
        if (value is NumberValue) {
            binding.slider.updateValue(value.value.toFloat())
        } else {
            binding.slider.updateValue(0f)
        }
    }

    /**
     * Called by SliderView as its delegate; a slider value of 2.5f is written to the record as
     * NumberValue(2.5f).
     */
    override fun onValueChanged(value: Float) {
        setValue(NumberValue(value))
    }

    /**
     * The field is reported active when a drag begins, so the delegate learns of it before any
     * value arrives.
     */
    override fun onStartSeeking() {
        delegate?.fieldDidBecomeActive(this)
    }

    /**
     * Releasing needs no extra step, because values reach the record only through onValueChanged.
     */
    override fun onStopSeeking() {}
}
