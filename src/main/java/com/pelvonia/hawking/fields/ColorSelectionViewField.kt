/*
 * Read-only counterpart of the color input field: it displays the stored value as a tinted swatch
 * plus its option label, with no click handling or dialog. applyProperties loads the allowed
 * options into _values. applyValue and copyableTextValue both resolve the current value against
 * that list through ColorSelectionValue.valueFor. valueView must inflate bindng before applyValue
 * or updateAppearance runs, and _values must be set before a value is resolved, since both are
 * lateinit.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldColorInputBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.ColorSelectionValue
import com.pelvonia.hawking.model.property.objectArrayValueForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class ColorSelectionViewField(fieldDef: RecordSceneFieldDef,
							  recordId: GlobalId?,
							  values: MutableValues,
							  flag: Flag,
							  scene: FieldRecordScene,
							  context: SceneCollectionContext)
	: AbstractField(fieldDef, recordId, values, flag, scene, context) {

	private lateinit var _values: List<ColorSelectionValue>

	/**
	 * Copy text is the matched option's label, not the raw stored string; it is null when nothing
	 * matches.
	 */
	override val copyableTextValue: String? get() {
		return ColorSelectionValue.valueFor(value, _values)?.label;
	}

	override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
		super.applyProperties(properties)

		_values = properties.objectArrayValueForKey(RecordSceneFieldPropertyKey.values)?.map { ColorSelectionValue(it) }
			?: listOf()
	}

	override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

	private lateinit var bindng: FieldColorInputBinding
	override fun valueView(inflater: LayoutInflater): View {
		if (!::bindng.isInitialized) {
			bindng = FieldColorInputBinding.inflate(inflater, contentView, false)
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			bindng.ibSelectIcon.visibility = View.INVISIBLE //hide select icon.
		}

		return bindng.root
	}

	override fun updateAppearance() {
		super.updateAppearance()
		decorate(bindng.tvLabel.decoratorHasColor)
	}

	/**
	 * reset is not consulted; the views are rebuilt from value alone on every call.
	 */
	override fun applyValue(value: Value?, reset: Boolean) {
		val selectionValue = ColorSelectionValue.valueFor(value, _values)
		if (selectionValue == null) {
			bindng.ivColorValue.setColorFilter(ContextCompat.getColor(scene.requireContext(), android.R.color.transparent))
			bindng.ivColorValue.visibility = View.GONE
			bindng.tvLabel.visibility = View.GONE

		} else {
			bindng.ivColorValue.setColorFilter(selectionValue.color)
			bindng.ivColorValue.visibility = View.VISIBLE
			bindng.tvLabel.visibility = View.VISIBLE
		}
		bindng.tvLabel.text = selectionValue?.label
	}
}
