/*
 * Shows a field value as a tappable label with edit and clear icons, and can swap in an EditText
 * for typed input. Changes made from code go through updateValue, which stores the value, renders
 * it with textFromValue and toggles the clear icon. Typed text flows back through onTextChanged
 * and valueFromEditingText. valueView must create the binding before applyProperties,
 * applyValueWithDefaultValue, updateAppearance or deactivate touch it. Subclasses choose the edit
 * action and icon, and decide whether text editing is supported and how typed text becomes a
 * value.
 */
package com.pelvonia.hawking.fields

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.annotation.DrawableRes

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.FieldAbstractClearableLabelInputBinding
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

abstract class AbstractClearableLabelInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context), TextWatcher, View.OnFocusChangeListener {

    /**
     * Inflated once in valueView; every other member that touches it assumes that has already
     * happened.
     */
    private lateinit var binding: FieldAbstractClearableLabelInputBinding

    /**
     * The editing flag lets subclasses render a different string while the text field has focus;
     * the default ignores it.
     */
    protected open fun textFromValue(value: Value?, editing: Boolean): String? = value?.stringValue

    /**
     * Used for changes made from code, including clearing with null; it assigns the value and then
     * redraws the label, the text field and the clear icon from it.
     */
    fun updateValue(value: Value?) {
        this.value = value
        val text = textFromValue(value, false)
        binding.tvLabel.text = text
        updateTextField(text)
        binding.ivClearIcon.setVisible(value != null)
    }

    @DrawableRes
    protected abstract fun editButtonImage(): Int

    abstract fun editValue(value: Value?)

    private fun handleClearButton() {
        // Read-only fields keep their value; the clear icon does nothing.
        if (readonly) return
        updateValue(null)
    }

    private fun handleEditButton() {
        editValue()
    }

    /**
     * Deactivating first drops text-field focus and hides the keyboard before the subclass edit
     * action starts; the delegate is told afterwards that this field is active.
     */
    private fun editValue() {
        if (readonly) return
        deactivate()
        editValue(value)
        delegate?.fieldDidBecomeActive(this)
    }

    override fun valueView(inflater: LayoutInflater): View {
        // The guard makes repeated calls return the same view and keeps listeners, such as the
        // text watcher, from being added twice.
        if (!this::binding.isInitialized) {
            binding = FieldAbstractClearableLabelInputBinding.inflate(inflater, contentView, false)
            binding.ivEditIcon.setImageResource(editButtonImage())
            binding.ivEditIcon.setSingleClickListener { handleEditButton() }
            binding.ivClearIcon.setSingleClickListener { handleClearButton() }
            binding.tvLabel.setSingleClickListener { editValue() }
            binding.etTextField.addTextChangedListener(this)
            binding.etTextField.onFocusChangeListener = this
            // Returning true consumes only the Next action after handing over to the delegate;
            // other actions return false and get default handling.
            binding.etTextField.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    delegate?.fieldWantsToEditNextField(this)
                    return@setOnEditorActionListener true
                }
                false
            }
        }
        return binding.root
    }

    override fun preferredValueHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun supportEditingText(): Boolean = false

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        val placeholder = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.placeholder)
        binding.tvLabel.hint = placeholder
        binding.etTextField.hint = placeholder

        // Both must hold: textEditable defaults to false and the base supportEditingText returns
        // false, so textEditable=true on a subclass that does not override it still shows the
        // label.
        val fieldEditable = properties.boolPropertyForKey(
            RecordSceneFieldPropertyKey.textEditable,
            false
        ) and supportEditingText()
        // INVISIBLE rather than GONE keeps both views taking space, so switching between them does
        // not shift the layout.
        binding.tvLabel.setVisibility(if (fieldEditable) View.INVISIBLE else View.VISIBLE)
        binding.etTextField.setVisibility(if (fieldEditable) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Redraws like updateValue but leaves the stored value unassigned.
     */
    override fun applyValueWithDefaultValue(value: Value?) {
        val text = textFromValue(value, false)
        binding.tvLabel.text = text
        updateTextField(text)
        binding.ivClearIcon.setVisible(value != null)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(binding.tvLabel.decoratorHasColor)
        decorate(binding.etTextField.decoratorHasColor)
    }

    override fun deactivate() {
        super.deactivate()
        // Focus is cleared and the keyboard hidden only when the text field actually holds focus.
        if (binding.etTextField.hasFocus()) {
            binding.etTextField.clearFocus()
            scene.activity?.let { Keyboard.hideKeyboard(it) }
        }
    }

    // Set while the text field is filled from code so the next text change is not taken as user input.
    private var updatingTextField: Boolean = false

    /**
     * The default maps any typed text to null.
     */
    protected open fun valueFromEditingText(text: String): Value? = null

    fun updateTextField(text: String?) {
        // The flag must be set before setText, because setText triggers onTextChanged, which
        // checks and resets it.
        updatingTextField = true
        binding.etTextField.setText(text)
    }

    override fun startEditing(ui: Boolean) {
        if (ui) editValue()
    }

    override fun onFocusChange(view: View, focused: Boolean) {
        // Re-renders with editing equal to focused, so a subclass can show one form of the text
        // while it is being edited and another once focus leaves.
        updateTextField(textFromValue(value, focused))
        if (focused) {
            delegate?.fieldDidBecomeActive(this)
        }
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // The flag is consumed once, so only the change caused by updateTextField is skipped.
        if (updatingTextField) {
            updatingTextField = false
            return
        }
        // Assigns the value directly and does not redraw the label or the clear icon, unlike
        // updateValue.
        value = valueFromEditingText(text.toString())
    }

    override fun afterTextChanged(editable: Editable) {
    }
}
