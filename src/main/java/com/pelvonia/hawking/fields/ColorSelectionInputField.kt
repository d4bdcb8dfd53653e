/*
 * Editable color-choice field: it shows the chosen option as a tinted swatch plus label and opens
 * a ColorSelectionDialog on tap or on startEditing(true), acting as that dialog's delegate.
 * applyProperties fills _values with the allowed options. Every later lookup (display, default
 * resolution, picker preselection) matches a stored StringValue against those options by their
 * value string. valueView must run before applyProperties, which touches binding, and
 * applyProperties must run before any value is applied, since both lateinit fields throw if read
 * unset. A choice from the dialog is written to value, the views are refreshed in place, and the
 * dialog is dismissed.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldColorInputBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.color.ColorSelectionDialog
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.ColorSelectionValue
import com.pelvonia.hawking.model.property.objectArrayValueForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.ColorUtil
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.hawking.util.visible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value

class ColorSelectionInputField(fieldDef: RecordSceneFieldDef,
							   recordId: GlobalId?,
							   values: MutableValues,
							   flag: Flag,
							   scene: FieldRecordScene,
							   context: SceneCollectionContext)
	: AbstractInputField(fieldDef, recordId, values, flag, scene, context), AbstractSelectionDialog.Delegate<ColorSelectionValue> {


	override val missingMessage: String get() {
		return scene.getString(R.string.selection_input_field_missing_value)
	}

	/**
	 * Allowed options, rebuilt from the values property on every applyProperties call; an absent
	 * property yields an empty list, so no stored value resolves and the swatch stays hidden.
	 */
	private lateinit var _values: List<ColorSelectionValue>

	override fun applyValueWithDefaultValue(value: Value?) {
		val selectionValue = ColorSelectionValue.valueFor(value, _values)

		if (selectionValue == null) {
			binding.ivColorValue.setColorFilter(ContextCompat.getColor(scene.requireContext(), android.R.color.transparent))
			binding.ivColorValue.visibility = View.GONE
			binding.tvLabel.visibility = View.GONE

		} else {
			binding.ivColorValue.setColorFilter(selectionValue.color)
			binding.ivColorValue.visibility = View.VISIBLE
			binding.tvLabel.visibility = View.VISIBLE
		}
		binding.tvLabel.text = selectionValue?.label
	}

	override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

	private lateinit var binding: FieldColorInputBinding
	override fun valueView(inflater: LayoutInflater): View {
		// Inflated once and reused, so the click listener is attached only on the first call.
		if (!::binding.isInitialized) {
			binding = FieldColorInputBinding.inflate(inflater, contentView, false)
			binding.root.setSingleClickListener {
				editValue()
			}
		}

		return binding.root
	}

	override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
		super.applyProperties(properties)

		_values = properties.objectArrayValueForKey(RecordSceneFieldPropertyKey.values)?.map { ColorSelectionValue(it) }
			?: listOf()

		binding.ibSelectIcon.visible = !readonly
	}

	override fun updateAppearance() {
		super.updateAppearance()
		decorate(binding.tvLabel.decoratorHasColor)
	}

	/**
	 * A String default is kept only if it names one of the options: with options "a" and "b",
	 * default "b" gives StringValue("b"), while "c" or a non-String default gives null.
	 */
	override fun valueForDefaultValue(defaultValue: Any?): Value? {
		return (defaultValue as? String)
			?.let { value -> _values.find { it.value == value } }
			?.let { StringValue(it.value) }
	}

	private fun editValue() {
		if (readonly) return

		// prepare values
		val value = (value as? StringValue)?.value
		// Preselects the option matching the current stored string, or none when the value is
		// empty or not among _values.
		val selectionValue = _values.find { it.value == value }

		// show picker
		val picker = ColorSelectionDialog()
		picker.set(fieldDef.label, _values, selectionValue, !required, false, this)
		presentPicker(picker)
	}

	override fun startEditing(ui: Boolean) {
		if (ui) {
			editValue()
		}
	}

	override fun didSelect(values: List<ColorSelectionValue>, dialog: AbstractSelectionDialog<ColorSelectionValue>) {
		// Only the first selection is kept; an empty list clears the field to null.
		var value = if (values.isEmpty()) null else StringValue((values.first() as ColorSelectionValue).value)
		this.value = value

		binding.tvLabel.text = _values.find { it.value == value?.stringValue }?.label

		val disabledColor = ContextCompat.getColor(scene.requireContext(), android.R.color.transparent)

		if (value == null) {
			binding.ivColorValue.visibility = View.GONE
			binding.tvLabel.visibility = View.GONE
			binding.ivColorValue.setColorFilter(disabledColor)

		} else {
			binding.ivColorValue.visibility = View.VISIBLE
			binding.tvLabel.visibility = View.VISIBLE
			// The tint is parsed from the stored value string itself, falling back to transparent
			// when parsing yields null.
			binding.ivColorValue.setColorFilter(ColorUtil.safeParseColor(value.stringValue) ?: disabledColor)
		}
		dialog.dismiss()

	}

	override fun didCancel(dialog: AbstractSelectionDialog<ColorSelectionValue>) {
		dialog.dismiss()
	}
}
