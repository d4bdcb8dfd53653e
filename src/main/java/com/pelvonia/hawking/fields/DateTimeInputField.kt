/*
 * Edits one date-and-time value for a record field as separate date and time text boxes with
 * picker buttons, and shows a placeholder while no value is set. valueView inflates and caches the
 * child views, and applyProperties then builds the formatters and placeholder text from them. Both
 * must run before viewActions, value display or picker callbacks touch the lateinit fields. Picker
 * dialogs call back through the set and clear listener methods, which merge the picked parts into
 * the current value and go through updateDateTimeInput to keep text, placeholder and button
 * visibility in step.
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
import com.pelvonia.hawking.dialogs.date.DatePickerDialog
import com.pelvonia.hawking.dialogs.date.DateTimePickerDialog
import com.pelvonia.hawking.dialogs.date.TimePickerDialog
import com.pelvonia.hawking.formatters.DateTimeFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.DateFormatUtil
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import com.pelvonia.hawking.util.touch.ViewAction
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTimeInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractInputField(fieldDef, recordId, values, flag, scene, context),
    OnDateSetWithClearListener, OnTimeSetWithClearListener {

    private lateinit var dateTimeContainerView: View
    private lateinit var dateTimePlaceholder: TextView
    private lateinit var dateField: EditText
    private lateinit var timeField: EditText
    private lateinit var datePickerTrigger: ImageButton
    private lateinit var timePickerTrigger: ImageButton

    private lateinit var dateFormatter: DateFormat
    private lateinit var timeFormatter: DateFormat

    override val missingMessage: String
        get() = scene.getString(R.string.date_time_input_missing_value)

    override fun valueView(inflater: LayoutInflater): View {

        // Inflates only once, so later calls return the same container and the lateinit views are
        // bound exactly once, staying the same objects that viewActions and the update methods
        // use.
        if (!::dateTimeContainerView.isInitialized) {
            // Passing false uses the parent only for layout params; the returned view is not
            // attached to it here.
            dateTimeContainerView = inflater.inflate(R.layout.field_datetime_input, contentView as ViewGroup?, false)
            dateTimePlaceholder = dateTimeContainerView.findViewById(R.id.tvDateTimePlaceholder)
            dateField = dateTimeContainerView.findViewById(R.id.etDateField)
            timeField = dateTimeContainerView.findViewById(R.id.etTimeField)
            datePickerTrigger = dateTimeContainerView.findViewById(R.id.ibDatePickerTrigger)
            timePickerTrigger = dateTimeContainerView.findViewById(R.id.ibTimePickerTrigger)
        }

        return dateTimeContainerView
    }

    /**
     * Built on each read from the bound views, so reading it before valueView throws. The
     * placeholder, date box and date button open the date picker; the time box and time button
     * open the time picker.
     */
    override val viewActions: Array<ViewAction>
        get() = super.viewActions + arrayOf(
            ViewAction(dateTimePlaceholder) { displayDatePicker() },
            ViewAction(datePickerTrigger) { displayDatePicker() },
            ViewAction(dateField) { displayDatePicker() },
            ViewAction(timePickerTrigger) { displayTimePicker() },
            ViewAction(timeField) { displayTimePicker() }
        )

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // Formatters are replaced on every call and used later by updateDateTimeInput, so
        // displaying a value before this runs would hit an uninitialized lateinit.
        dateFormatter = DateFormatUtil.dateInstanceFromProperties(properties)
        timeFormatter = DateFormatUtil.timeInstanceFromProperties(properties)

        // Without an explicit placeholder, show the current date and time in the field's format
        val placeholderValue = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.placeholder)
            ?: DateTimeFormatter(RecordSceneFieldPropertyKey.toFormatterProperties(properties))
                .formatValue(DateTimeValue(Date()))
                ?.formattedValue

        dateTimePlaceholder.text = placeholderValue
        // Only the date button is toggled here; the time button depends on whether a value exists
        // and is set in updateDateTimeInput.
        datePickerTrigger.setVisible(!readonly)
    }

    override fun updateAppearance() {
        super.updateAppearance()
        decorate(dateField.decoratorHasColor)
        decorate(timeField.decoratorHasColor)
    }

    /**
     * Turns a configured default into a DateTimeValue. The string "now" gives the current moment,
     * other strings must fit DEFAULT_VALUE_PATTERN, a Date is wrapped directly, and unparsable
     * strings or any other type give null.
     */
    override fun valueForDefaultValue(defaultValue: Any?): Value?{
        val value = when (defaultValue) {
            is String -> {
                val date = if (defaultValue == NOW) {
                    Date()
                } else {
                    try {
                        // Locale.ROOT keeps parsing independent of the device locale;
                        // SimpleDateFormat is lenient by default, so out-of-range parts roll over
                        // and only text not fitting the pattern raises ParseException.
                        SimpleDateFormat(DEFAULT_VALUE_PATTERN, Locale.ROOT).parse(defaultValue)
                    } catch (e: ParseException) {
                        null
                    }
                }
                date?.let { DateTimeValue(it) }
            }
            is Date -> DateTimeValue(defaultValue)
            else -> null
        }

        return value
    }

    override fun applyValueWithDefaultValue(value: Value?) {
        // A value that is not a DateTimeValue, or null, clears both boxes and shows the
        // placeholder.
        updateDateTimeInput((value as? DateTimeValue)?.value)
    }

    /**
     * Updates the text boxes and then stores the value; both picker set callbacks go through here.
     */
    private fun setDateTimeValue(date: Date) {
        updateDateTimeInput(date)
        value = DateTimeValue(date)
    }

    /**
     * Keeps the display in step with one date: with a date, both boxes show formatted text and the
     * placeholder hides; with null, the boxes are emptied and hidden and the placeholder shows.
     * The time button appears only when a date exists and the field is editable, so a time cannot
     * be picked before a date.
     */
    private fun updateDateTimeInput(date: Date?) {

        dateField.setText(date?.let { dateFormatter.format(it) } ?: "")
        dateField.setVisible(date != null)

        timeField.setText(date?.let { timeFormatter.format(it) } ?: "")
        timeField.setVisible(date != null)
        timePickerTrigger.setVisible(date != null && !readonly)

        dateTimePlaceholder.setVisible(date == null)
    }

    /**
     * Both clear actions land here and drop date and time together.
     */
    private fun clearDateTimeInput() {
        value = null
        updateDateTimeInput(null)
    }

    override fun onDateClear() {
        clearDateTimeInput()
    }

    override fun onTimeClear() {
        clearDateTimeInput()
    }

    /**
     * Keeps the existing time of day and changes only the date, starting from now when no value
     * exists; month is zero-based as Calendar expects, so March arrives as 2.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val now = (value as? DateTimeValue)?.value ?: Date()
        val calendar = Calendar.getInstance().apply { time = now }
        calendar.set(year, month, dayOfMonth)
        setDateTimeValue(calendar.time)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Returns with no effect when no date exists yet, since a time alone has no day to attach
        // to.
        val now = (value as? DateTimeValue)?.value ?: return
        val calendar = Calendar.getInstance().apply { time = now }
        // Seconds and milliseconds of the old value are kept: 10:15:42 set to 08:30 becomes
        // 08:30:42.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        setDateTimeValue(calendar.time)
    }

    override fun startEditing(ui: Boolean) {
        // Only editing started from the UI opens the date picker; with ui false nothing happens.
        if (ui) {
            displayDatePicker()
        }
    }

    private fun displayDatePicker() {

        // Read-only fields ignore taps and no dialog is created.
        if (!readonly) {
            val datePickerDialog = DatePickerDialog()
            datePickerDialog.setListener(this)
            displayPicker(datePickerDialog, DATE_PICKER_TAG)
        }
    }

    private fun displayTimePicker() {

        if (!readonly) {
            val timePickerDialog = TimePickerDialog()
            timePickerDialog.setListener(this)
            displayPicker(timePickerDialog, TIME_PICKER_TAG)
        }
    }

    /**
     * Seeds the dialog with the current value, or now when empty, shows it on the scene's child
     * fragment manager under the given tag, then reports the field as active to the delegate if
     * one is set.
     */
    private fun displayPicker(pickerDialog: DateTimePickerDialog, tag: String) {
        val now = Calendar.getInstance()
        val value = ((value as? DateTimeValue)?.value) ?: Date()
        now.time = value
        pickerDialog.calendar = now
        pickerDialog.show(scene.childFragmentManager, tag)
        delegate?.fieldDidBecomeActive(this)
    }

    companion object {

        /**
         * Fragment tags that tell the two dialogs apart in the fragment manager.
         */
        private const val DATE_PICKER_TAG = "DatePicker"
        private const val TIME_PICKER_TAG = "TimePicker"

        /**
         * Default-value string that stands for the current moment when the default is read.
         */
        private const val NOW = "now"
        private const val DEFAULT_VALUE_PATTERN = "yyyy-MM-dd HH:mm:ss"
    }
}
