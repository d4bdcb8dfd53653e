/*
 * Provides an input field where the user picks one text from a list of TextSelectionValue options
 * built from the field properties. The chosen value is stored as a StringValue and shown in
 * vTitleDescription with its optional description. valueView must inflate the binding before
 * applyProperties runs, because applyProperties touches ibSelectIcon. Every render goes through
 * adjustLayout, which needs _values to be set first. Tapping the view or calling
 * startEditing(true) opens a TextSelectionDialog, and the Delegate callbacks write the choice back
 * and dismiss the dialog.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldTextSelection2InputBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionDialog
import com.pelvonia.hawking.dialogs.selection.text.TextSelectionDialog
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class TextSelection2InputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context), AbstractSelectionDialog.Delegate<TextSelectionValue> {

    /**
     * Option source; the list is fetched again through values(this) at each use rather than
     * cached.
     */
    private lateinit var _values: TextSelectionValues
    private var _hideDescription: Boolean = false

    private lateinit var binding: FieldTextSelection2InputBinding

    override val missingMessage: String get() {
        return scene.getString(R.string.selection_input_field_missing_value)
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        _values = TextSelectionValues(properties)
        _hideDescription = properties.boolPropertyForKey(RecordSceneFieldPropertyKey.hideDescription, false)

        // Readonly fields hide the select icon; editValue also refuses to open the dialog for
        // them.
        binding.ibSelectIcon.setVisible(!readonly)
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)

        adjustLayout(value)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(binding.vTitleDescription)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // Inflated only once, so later calls return the same root; a tap anywhere on it opens the
        // picker.
        if (!this::binding.isInitialized) {
            binding = FieldTextSelection2InputBinding.inflate(inflater, contentView, false).apply {
                root.setSingleClickListener { editValue() }
            }
        }
        return binding.root
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {

        if (defaultValue !is String) return null
        // Only a String default that equals an option's value is accepted. With options "A" and
        // "B", a default of "B" gives StringValue("B"), while "C" or a non-string default gives
        // null.
        return _values.values(this).firstOrNull { it.value == defaultValue }?.let { StringValue(it.value) }
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        adjustLayout(value)
    }

    /**
     * A value with no matching option shows empty text. The description is empty when
     * hideDescription is set, when nothing matches, or when the option has no description.
     */
    private fun adjustLayout(value: Value?) {
        val values = _values.values(this)
        val selectionValue = TextSelectionValue.valueFor(value, values)

        val text = selectionValue?.value ?: ""
        val description = if (_hideDescription || selectionValue == null) "" else selectionValue.description ?: ""
        binding.vTitleDescription.set(text, description)
    }

    override fun didSelect(values: List<TextSelectionValue>, dialog: AbstractSelectionDialog<TextSelectionValue>) {
        val value = if (values.isEmpty()) {
            null
        } else {
            // Only the first selected item is kept; an empty selection sets the value to null.
            val iValue = values.first() as TextSelectionValue
            StringValue(iValue.value)
        }
        this.value = value
        // Renders from this.value as read back after the assignment, not from the local value.
        adjustLayout(this.value)
        dialog.dismiss()
    }

    override fun didCancel(dialog: AbstractSelectionDialog<TextSelectionValue>) {
        dialog.dismiss()
    }

    private fun editValue() {
        if (readonly) return

        val v = value
        val selectedValue = if (v !is StringValue) {
            null
        } else {
            v.value
        }
        // Gives -1 when the current value is absent or matches no option; getOrNull(-1) then opens
        // the dialog with nothing preselected.
        val selectedIndex = _values.values(this).indexOfFirst { it.value == selectedValue }

        val sut = TextSelectionDialog()
        sut.set(fieldDef.label, _values.values(this), _values.values(this).getOrNull(selectedIndex), !required, false, this)
        presentPicker(sut)
    }

    override fun preferredValueHeight(): Int {
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun startEditing(ui: Boolean) {
        // Only a UI-driven start opens the dialog; startEditing(false) does nothing.
        when (ui) {
            true -> editValue()
            else -> {
            }
        }
    }
}
