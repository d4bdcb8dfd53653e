/*
 * Edits a duration field through a 24-hour time picker dialog and stores the result as a
 * NumberValue. editValue splits the field's current number into hour and minute parts to prefill
 * the picker. The dialog's buttons call back into onTimeSet or onTimeCleared, and both write
 * this.value and pass it to applyValueWithDefaultValue. applyProperties builds the formatter that
 * textFromValue later uses to render the stored number.
 */
package com.pelvonia.hawking.fields

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.DialogTimePickerBinding
import com.pelvonia.hawking.formatters.DurationFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey.Companion.toFormatterProperties
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.DurationPickerListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value

class DurationInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene : FieldRecordScene,
    context : SceneCollectionContext
)
    : AbstractLabelInputField(fieldDef, recordId, values, flag, scene, context),
    DurationPickerListener {

    /**
     * Set only in applyProperties, so calling textFromValue before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var formatter : DurationFormatter

    override fun applyProperties(properties : Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        formatter = DurationFormatter(toFormatterProperties(properties))
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        // Only numeric defaults become a value: a string, any other type or null gives null.
        return (defaultValue as? Number)?.let { NumberValue(it) }
    }

    override val missingMessage: String
        get() = scene.getString(R.string.duration_input_missing_value)

    override fun editValue(value : Value?, special: Boolean) {
        // A read-only field opens no dialog and does not report itself active to the delegate.
        if (readonly) {
            return
        }

        // The prefill comes from the field's current value; if it is missing or not a NumberValue,
        // components stays null.
        val components = (this.value as? NumberValue)?.let { DurationFormatter.components(it.value.toLong()) }

        val context = scene.requireContext()
        // Null components fall back to 0, so an empty field opens the picker at 0:00.
        val dialog =
            createDialog(context, this, components?.hour?.toInt() ?: 0, components?.minute?.toInt() ?: 0)

        dialog.show()
        // The delegate is told after the dialog is shown, not when a time is picked.
        delegate?.fieldDidBecomeActive(this)
    }

    override fun textFromValue(value : Value?): String? {
        if (value == null) return null

        return formatter.formatValue(value)?.formattedValue
    }

    // override - DurationPickerListener
    override fun onTimeSet(picker: TimePicker, hour: Int, minute: Int) {
        // Hour and minute are widened to Long before DurationFormatter turns them into the stored
        // number.
        this.value =  NumberValue(DurationFormatter.millisecondsFrom(hour.toLong(), minute.toLong()))
        applyValueWithDefaultValue(this.value)
    }

    override fun onTimeCleared() {
        // Clearing stores null and then takes the same apply path as setting a time.
        this.value = null
        applyValueWithDefaultValue(this.value)
    }

    private fun createDialog(
        context: Context,
        listener: DurationPickerListener,
        hourOfDay: Int,
        minute: Int
    ): Dialog {
        // A fresh binding is inflated on every call, so each dialog gets its own picker.
        val binding = DialogTimePickerBinding.inflate(LayoutInflater.from(context))

        val dialog =
            AlertDialog.Builder(context, R.style.pickerDialog).setView(binding.root).create()

        binding.picker.run {
            // The 24-hour view lets the hour range over 0 to 23 with no AM/PM choice.
            setIs24HourView(true)

            setHour(hourOfDay)
            setMinute(minute)
        }

        binding.tvClear.setOnClickListener {
            listener.onTimeCleared()
            dialog.dismiss()
        }

        // Cancel only dismisses the dialog, so the listener is not called and the value stays as
        // it was.
        binding.tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        binding.tvPositive.setOnClickListener {
            binding.picker.run {
                // The picker's hour and minute are read when the button is pressed, which picks up
                // any changes the user made.
                listener.onTimeSet(this, this.hour, this.minute)
            }
            dialog.dismiss()
        }

        return dialog
    }
}
