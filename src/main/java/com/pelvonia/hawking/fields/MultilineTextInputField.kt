/*
 * Binds a record field to a multi-line EditText. valueView inflates the view once and attaches the
 * listeners. Stored values reach the EditText through applyValueWithDefaultValue, and typed text
 * goes back through afterTextChanged into setValue. Focus gains and the IME next action are passed
 * to the delegate, and deactivate drops focus and hides the keyboard. textView is lateinit and is
 * assigned only inside valueView, so the other members that touch it need valueView to have run
 * first.
 */
package com.pelvonia.hawking.fields

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value

class MultilineTextInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext,
) : AbstractInputField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context
), TextWatcher, View.OnFocusChangeListener {

    /**
     * Its initialization state is the guard that makes valueView inflate only once and return the
     * same view on later calls.
     */
    private lateinit var containerView: View

    private lateinit var textView: EditText

    override fun supportVariableHeight(): Boolean = true

    override fun applyValueWithDefaultValue(value: Value?) {
        // Setting the text fires afterTextChanged, so the value is also routed back through
        // setValue; a null value leaves the EditText empty and therefore stores null.
        textView.setText(value?.stringValue)
    }

    override fun valueView(inflater: LayoutInflater): View {
        if (!this::containerView.isInitialized) {
            containerView = inflater.inflate(R.layout.field_multiline_text_input, contentView as ViewGroup, false)
            textView = containerView.findViewById(R.id.etTextField)

            // The listeners are attached inside the guard, so repeated valueView calls never
            // register the watcher twice.
            textView.addTextChangedListener(this)
            textView.onFocusChangeListener = this

            configureTextField()
        }
        return containerView
    }

    override fun applyLayoutProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyLayoutProperties(properties)
        // A readonly field keeps its text visible but cannot be typed into.
        textView.isEnabled = !readonly
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(textView.decoratorHasColor)
    }

    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        return if (defaultValue is String)
            StringValue(defaultValue)
        else
            null
    }

    override fun startEditing(ui: Boolean) {
        if (!readonly) {
            // The ui flag is ignored here, and nothing happens for a readonly field.
            Keyboard.showKeyboard(scene.requireActivity(), textView)
        }
    }

    override fun deactivate() {
        super.deactivate()
        // The keyboard is hidden only when this field held focus, so deactivating an unfocused
        // field leaves the keyboard alone.
        if (textView.hasFocus()) {
            textView.clearFocus()

            // activity is read with a safe call because the scene may no longer have one at this
            // point, unlike requireActivity in startEditing.
            scene.activity?.let {
                Keyboard.hideKeyboard(it)
            }
        }
    }

    override fun onFocusChange(view: View, focused: Boolean) {
        if (focused) {
            delegate?.fieldDidBecomeActive(this)
        }
    }

    private fun configureTextField() {
        textView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                delegate?.fieldWantsToEditNextField(this)
                true
            } else
                false
        }
    }

    override fun afterTextChanged(editable: Editable) {
        // Empty text stores null rather than an empty string, so deleting the last character
        // clears the value.
        if (editable.isEmpty())
            setValue(null)
        else
            setValue(StringValue(editable.toString()))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
