/*
 * A date or time entry field for a record scene that shows either a formatted value or a
 * placeholder, and opens a picker dialog when tapped. Subclasses supply the picker kind, the
 * dialog tag, both formatters and the conversion between Date and Value; this class ties those
 * into the field lifecycle. valueView inflates the views once. applyProperties must run after
 * valueView, because it touches the placeholder view, and before any value is shown, because it
 * builds the display formatter that updateInput uses. Picker callbacks merge the chosen parts into
 * the current date, redraw the text and store the converted value; clearing nulls the value and
 * brings the placeholder back.
 */
package com.pelvonia.hawking.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.TimePicker
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.decorators.decoratorHasColor
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.ViewAction
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.DateValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.TimeValue
import com.pelvonia.synkron.model.value.Value
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import org.json.JSONException

abstract class AbstractDateInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context), OnDateSetWithClearListener, OnTimeSetWithClearListener {

    abstract val pickerType: PickerType

    /**
     * Tag used with the fragment manager when the picker dialog is shown.
     */
    abstract val pickerTag: String

    /**
     * Display formatter, assigned in applyProperties; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var formatter: DateFormat
    private lateinit var containerView: View

    override val missingMessage: String
        get() = scene.getString(R.string.date_input_missing_value)

    /**
     * Adds three tap targets to the inherited actions, so tapping the placeholder, the text or the
     * button all open the picker; the array is rebuilt on every read.
     */
    override val viewActions: Array<ViewAction>
        get() {
            val actions = ArrayList<ViewAction>()
            actions.addAll(super.viewActions)
            actions.add(ViewAction(inputPlaceholder) { this.displayPicker() })
            actions.add(ViewAction(inputField) { this.displayPicker() })
            actions.add(ViewAction(dialogTrigger) { this.displayPicker() })
            return actions.toTypedArray()
        }

    private lateinit var inputPlaceholder: TextView

    private lateinit var inputField: EditText

    private lateinit var dialogTrigger: ImageButton

    abstract fun dateFromValue(value: Value?): Date?

    abstract fun valueFromDate(date: Date?): Value?

    override fun valueView(inflater: LayoutInflater): View {
        // Only the first call inflates, so later calls return the same view and the three child
        // references stay bound to it.
        if (!::containerView.isInitialized) {
            containerView = inflater.inflate(
                R.layout.field_abstract_date_input, contentView as ViewGroup, false
            )
            inputPlaceholder = containerView.findViewById(R.id.tvInputPlaceholder)
            inputField = containerView.findViewById(R.id.etInputField)
            dialogTrigger = containerView.findViewById(R.id.ibPickerTrigger)
        }
        return containerView
    }

    override fun startEditing(ui: Boolean) {
        if (ui) {
            displayPicker()
        }
    }

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        formatter = createFormatterWithProperties(properties)
        val placeholder = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.placeholder)
        // With no configured placeholder, the current date in the display format serves as the
        // hint.
        inputPlaceholder.text = placeholder ?: formatter.format(Date())
        // Readonly fields hide the button, and displayPicker refuses to open for them as well.
        dialogTrigger.setVisible(!readonly)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(inputField.decoratorHasColor)
    }

    /**
     * Only string defaults are handled: the literal in NOW becomes the current moment, and any
     * other string is parsed with the subclass's default-value formatter. An unparseable string
     * leaves the date null, and valueFromDate(null) decides the result; non-string defaults return
     * null directly.
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value? {
        var outputDate: Date? = null
        if (defaultValue is String) {
            if (defaultValue == NOW) {
                outputDate = Date()
            } else {
                val inputFormatter = createFormatterForDefaultValue()
                try {
                    outputDate = inputFormatter.parse(defaultValue)
                } catch (e: ParseException) {
                }
            }
            return valueFromDate(outputDate)
        }
        return null
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        updateInput(dateFromValue(value))
    }

    abstract fun createFormatterForDefaultValue(): DateFormat

    abstract fun createFormatterWithProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat

    /**
     * Keeps the time of day of the existing DateValue, or of now, and replaces only year, month
     * and day; the picker's zero-based month matches what Calendar.set expects.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val currentValue = value as? DateValue
        val date = currentValue?.date ?: Date()
        val gregorianCalendar = Calendar.getInstance()
        gregorianCalendar.time = date
        gregorianCalendar.set(year, month, dayOfMonth)
        setValue(gregorianCalendar.time)
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Keeps the date part and replaces hour and minute, zeroing seconds; picking 14:30 on a
        // value of 09:12:45 gives 14:30:00 on the same day.
        val currentValue = value as? TimeValue
        val date = currentValue?.date ?: Date()
        val gregorianCalendar = Calendar.getInstance()
        gregorianCalendar.time = date
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        gregorianCalendar.set(Calendar.MINUTE, minute)
        gregorianCalendar.set(Calendar.SECOND, 0)
        setValue(gregorianCalendar.time)
    }

    override fun onDateClear() {
        clearInput()
    }

    override fun onTimeClear() {
        clearInput()
    }

    /**
     * Redraws the input, then stores the subclass's conversion of the picked date as the field
     * value.
     */
    private fun setValue(date: Date) {
        updateInput(date)
        value = valueFromDate(date)
    }

    /**
     * For null the input is emptied and hidden and the placeholder shown; otherwise the reverse,
     * so exactly one of the two is visible.
     */
    private fun updateInput(date: Date?) {
        inputField.setText(date?.let { formatter.format(date) } ?: "")
        inputField.setVisible(date != null)
        inputPlaceholder.setVisible(date == null)
    }

    private fun clearInput() {
        value = null
        updateInput(null)
    }

    /**
     * Seeds the dialog with the current value, or with now when dateFromValue gives null, and
     * tells the delegate this field became active once the dialog is shown.
     */
    private fun displayPicker() {
        if (readonly) {
            return
        }
        val datePicker = pickerType.buildPickerDialog(this)
        val gregorianCalendar = Calendar.getInstance()
        val date = dateFromValue(value)
        gregorianCalendar.time = date ?: Date()
        datePicker.calendar = gregorianCalendar
        datePicker.show(scene.childFragmentManager, pickerTag)
        delegate?.fieldDidBecomeActive(this)
    }

    companion object {

        /**
         * Default-value string that stands for the moment the default is applied.
         */
        private val NOW = "now"
    }

}
