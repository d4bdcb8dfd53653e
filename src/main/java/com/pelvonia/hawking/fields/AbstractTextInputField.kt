/*
 * Provides the shared base for record fields edited as one line of text, backed by an
 * AutoCompleteTextView that offers earlier entries as suggestions. The view is inflated once in
 * valueView, after which applyProperties and postApplyProperties set the hint, enabled state,
 * suggestion history, input setup, suffix and action buttons. Every text change becomes the
 * field's value through valueFromText, and textFromValue goes the other way when a value is shown.
 * The history is read from the application context under a per-field key when properties are
 * applied, updated and written back in deactivate, and pushed into the dropdown adapter each time
 * the field gains focus.
 */
package com.pelvonia.hawking.fields

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.fields.InputFieldValidity.Valid
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.Keyboard
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.StringValueType
import com.pelvonia.synkron.model.value.Value

import java.util.Locale

import org.json.JSONArray

/**
 * Subclasses change the conversion by overriding textFromValue, valueFromText and validateText,
 * and adjust the widget through configureTextField, suffix, actionButtons and supportSuggestions.
 */
abstract class AbstractTextInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(
    fieldDef,
    recordId,
    values,
    flag,
    scene,
    context
), TextWatcher, View.OnFocusChangeListener {
    /**
     * Inflated only on the first valueView call, so the listeners on the text field are registered
     * once. Later calls return the same view.
     */
    private lateinit var containerView: View
    val textInputField: EditText
        get() = textField
    /**
     * Setting stores the converted value first, then the text. While the watcher is attached,
     * setText also runs onTextChanged, which sets the same value again. The cursor then moves to
     * the end, or to 0 for null.
     */
    var text: String?
        get() = textField.text.toString()
        set(text) {
            value = valueFromText(text)
            textField.setText(text)
            textField.setSelection(text?.length ?: 0)
        }

    /**
     * Key under which this field's history is stored in the application context. It is distinct
     * for each field definition id.
     */
    private val oldValuesKey: String
        get() = "${fieldDef.id.stringRepresentation}.oldValues"

    /**
     * Subclasses return false to skip both loading and saving the history, whatever the
     * suggestions property says.
     */
    open val supportSuggestions = true
    /**
     * Stays null until applyProperties loads the history, and deactivate saves nothing while it is
     * null.
     */
    private var oldValues: MutableList<String>? = null
    private lateinit var actionButtonsContainer: LinearLayout
    private var suggestionsAdapter: AutoCompleteFilterAdapter? = null

    /**
     * Each view is wrapped in an ActionButtonContainerView and added by postApplyProperties. The
     * list is empty by default.
     */
    open val actionButtons: List<View>
        get() = emptyList()

    /**
     * Refills the adapter's list, which is also the list its filter reads, from the history. This
     * makes entries saved by deactivate appear in the dropdown.
     */
    private fun reloadSuggestions() {
        suggestionsAdapter?.clear()
        oldValues?.let {
            suggestionsAdapter?.addAll(it)
        }
    }

    override fun valueView(inflater: LayoutInflater): View {
        if (!this::containerView.isInitialized) {
            containerView = inflater.inflate(
                R.layout.field_abstract_text_input,
                contentView as ViewGroup,
                false
            )
            textField = containerView.findViewById(R.id.etTextField)

            actionButtonsContainer = containerView.findViewById(R.id.llActionButtonContainer)
            suffixLabel = containerView.findViewById(R.id.tvSuffixLabel)
            textField.addTextChangedListener(this)
            textField.onFocusChangeListener = this
            // Only IME_ACTION_NEXT is consumed, and it moves editing to the next field through the
            // delegate. Any other action returns false so the default handling runs.
            textField.setOnEditorActionListener(TextView.OnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    delegate?.fieldWantsToEditNextField(this)
                    return@OnEditorActionListener true
                }
                false
            })
        }

        return containerView
    }

    /**
     * Assigned in valueView. The property and lifecycle methods that use it throw if they are
     * called before the view is inflated.
     */
    private lateinit var textField: AutoCompleteTextView
    private lateinit var suffixLabel: TextView

    /**
     * Wraps an action button in a fixed-size box, taken from dimension resources, with start
     * spacing. Its single child is laid out to fill that box.
     */
    private class ActionButtonContainerView(scene: FieldRecordScene, actionButton: View) :
        ViewGroup(scene.context) {
        init {
            val width =
                scene.resources.getDimension(R.dimen.field_action_button_width)
                    .toInt()
            val height =
                scene.resources.getDimension(R.dimen.field_action_button_height)
                    .toInt()
            val spacing =
                scene.resources
                    .getDimension(R.dimen.field_action_button_spacing)
                    .toInt()
            val layoutParams = MarginLayoutParams(width, height)
            layoutParams.marginStart = spacing
            setLayoutParams(layoutParams)
            addView(actionButton)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            getChildAt(0).layout(0, 0, getWidth(), getHeight())
        }
    }

    /**
     * Only values of StringValueType produce text, so any other type or null shows an empty field.
     */
    open fun textFromValue(value: Value?): String? {
        if (value != null && (value.type is StringValueType)) {
            return (value as StringValue).value
        }

        return null
    }

    /**
     * Null or empty text yields null, so clearing the field clears the value. Other text is kept
     * as is, untrimmed.
     */
    open fun valueFromText(value: String?): Value? {
        if (value != null && !value.isEmpty()) {
            return StringValue(value)
        }

        return null
    }

    /**
     * Called only for non-empty text after the base checks pass. The default accepts everything.
     */
    open fun validateText(text: String): InputFieldValidity {
        return Valid
    }

    protected override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        textField.setHint(properties.stringPropertyForKey(RecordSceneFieldPropertyKey.placeholder))
        textField.setEnabled(!this.readonly)

        // History loads only when the suggestions property (default true) and supportSuggestions
        // are both true; otherwise oldValues stays null.
        if (properties.boolPropertyForKey(RecordSceneFieldPropertyKey.suggestions, true) &&
            supportSuggestions
        ) {
            val oldValues: MutableList<String> = ArrayList<String>()
            val jsonArray =
                context.applicationContext.propertyForKey(oldValuesKey) as JSONArray?
            if (jsonArray != null) {
                // An empty array gives IntRange(0, -1), which maps to nothing.
                oldValues.addAll(IntRange(0, (jsonArray.length() - 1)).map { jsonArray.get(it) as String })
            }

            // The adapter gets its own copy, since reloadSuggestions() clears the adapter's list
            this.suggestionsAdapter = AutoCompleteFilterAdapter(
                scene.requireContext(),
                R.layout.simple_dropdown_item,
                oldValues.toMutableList()
            )
            textField.setAdapter(this.suggestionsAdapter)
            this.oldValues = oldValues
        }
    }

    /**
     * Non-string defaults give null. Strings go through valueFromText, so an empty string also
     * gives null.
     */
    protected override fun valueForDefaultValue(defaultValue: Any?): Value? {
        val text: String? = defaultValue as? String?
        if (text != null) {
            return valueFromText(text)
        }

        return null
    }

    protected override fun applyValueWithDefaultValue(value: Value?) {
        val text: String? = textFromValue(value)
        textField.setText(text)
        textField.setSelection(text?.length ?: 0)
    }

    /**
     * The base result wins when it is not Valid. After that, an empty field counts as Valid
     * without calling validateText.
     */
    override fun validateValue(): InputFieldValidity {
        val validateForValue = super.validateValue()
        if (validateForValue != Valid) {
            return validateForValue
        }

        val text: String? = textField.getText().toString()
        if (text == null || text.isEmpty()) {
            return Valid
        }

        return validateText(text)
    }

    override fun deactivate() {
        super.deactivate()
        // Focus is dropped and the keyboard hidden only if this field held focus.
        if (textField.hasFocus()) {
            textField.clearFocus()
            scene.getActivity()?.let {
                Keyboard.hideKeyboard(it)
            }
        }
        // History is saved only when the field is valid and the history was loaded.
        if (supportSuggestions && this.validateValue() == Valid && this.oldValues != null) {
            var oldValues: MutableList<String> = this.oldValues ?: mutableListOf()
            val value = value
            if (value != null) {
                // The trimmed text moves to the front, and earlier equal entries are removed:
                // history ["a", "b"] with value "b " gives ["b", "a"]. Past MAX_OLD_VALUES_COUNT
                // entries, the oldest are dropped.
                val string = value.stringValue.trim()
                oldValues.removeIf { it == string }
                oldValues.add(0, string)

                if (oldValues.size > MAX_OLD_VALUES_COUNT) {
                    oldValues = oldValues.subList(0, MAX_OLD_VALUES_COUNT).toMutableList()
                }
            }

            // Written even when the value is null, in which case the list is stored unchanged.
            context.applicationContext.setProperty(JSONArray(oldValues), oldValuesKey)

            this.oldValues = oldValues
        }
    }

    open fun configureTextField(textField: EditText) {
    }

    override fun afterTextChanged(editable: Editable) {
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Only shows the keyboard, and read-only fields do nothing.
     */
    override fun startEditing(ui: Boolean) {
        if (!this.readonly) {
            Keyboard.showKeyboard(scene.requireActivity(), textField)
        }
    }

    /**
     * Losing focus does nothing here.
     */
    override fun onFocusChange(view: View, focused: Boolean) {
        if (focused) {
            delegate?.fieldDidBecomeActive(this)
            reloadSuggestions()
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Every edit, including a programmatic setText while the watcher is attached, updates the
        // value, which is null for empty text.
        this.value = valueFromText(text.toString())
    }

    protected override fun postApplyProperties() {
        super.postApplyProperties()
        // Setting the input type or a transformation re-sets the still empty text; unwatched, so
        // the record's value is not cleared before set() applies it.
        textField.removeTextChangedListener(this)
        configureTextField(textField)
        textField.addTextChangedListener(this)
        // With a suffix, the text field stops growing in the flex row, so the suffix label sits
        // right after it.
        suffix?.let {
            suffixLabel.setVisible(true)
            suffixLabel.text = it
            val params: FlexboxLayout.LayoutParams =
                textField.layoutParams as FlexboxLayout.LayoutParams
            params.flexGrow = 0f
            textField.layoutParams = params
        }
        // Buttons are appended on each call, after any already in the container.
        for (v in actionButtons) {
            val buttonContainer: ActionButtonContainerView =
                ActionButtonContainerView(scene, v)
            actionButtonsContainer.addView(buttonContainer)
        }
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(textField.decoratorHasColor)
    }

    open val suffix: String?
        get() = null

    /**
     * ArrayAdapter's own list is allValues, which reloadSuggestions refills. Count, items and row
     * views come from values, the latest filter result, which starts as allValues.
     */
    private class AutoCompleteFilterAdapter(context: Context, private val layoutResource: Int, private val allValues: List<String>) : ArrayAdapter<String>(context, layoutResource, allValues), Filterable {
        private var values: List<String> = allValues

        override fun getCount(): Int {
            return values.size
        }

        override fun getItem(position: Int): String? {
            return values[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused, and the row layout's root is cast to TextView.
            val view = convertView ?: LayoutInflater.from(context).inflate(layoutResource, parent, false)
            (view as TextView).text = values[position]

            return view
        }

        override fun getFilter(): Filter {
            return object: Filter() {
                /**
                 * A result that is not a List shows no suggestions.
                 */
                override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                    this@AutoCompleteFilterAdapter.values =
                        results.values as? List<String> ?: emptyList<String>()
                    this@AutoCompleteFilterAdapter.notifyDataSetChanged()
                }

                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    // Matching is a case-insensitive substring test in the default locale, so
                    // "tok" matches "Tokyo". A blank (or null) pattern returns every stored value
                    // without the MAX_VISIBLE_SUGGESTIONS limit.
                    val filterPattern = (constraint ?: "").toString().lowercase(Locale.getDefault())
                    val results = FilterResults()
                    results.values =
                        if (filterPattern.isBlank()) allValues else allValues.filter {
                            it.lowercase(Locale.getDefault())
                                .contains(filterPattern)
                        }
                            .take(MAX_VISIBLE_SUGGESTIONS)

                    return results
                }
            }
        }
    }

    companion object {
        /**
         * Caps the filtered matches but not the list for a blank pattern. MAX_OLD_VALUES_COUNT
         * caps the stored history.
         */
        private const val MAX_VISIBLE_SUGGESTIONS = 5
        private const val MAX_OLD_VALUES_COUNT = 100
    }
}
