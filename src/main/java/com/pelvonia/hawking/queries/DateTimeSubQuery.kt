/*
 * Lets the user pick a date and time in dialogs and turns the chosen moment into a query clause.
 * Tapping the row or its date or time areas opens a picker seeded from the current value. The
 * picker calls back into onDateSet, onTimeSet or the clear methods, which write value. The value
 * setter then refreshes the labels, and generateInternal reads the same value to emit a UTC
 * timestamp clause with a localized display string. queryView must inflate the binding before
 * anything assigns value, because the setter writes to the binding.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryDateTimeBinding
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.zeroSecondDate
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class DateTimeSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef), OnDateSetWithClearListener, OnTimeSetWithClearListener {

    /**
     * Inflated once in queryView and read by updateUI, so any assignment to value before queryView
     * reaches an uninitialized lateinit.
     */
    private lateinit var binding: SubQueryDateTimeBinding

    /**
     * Every assignment, including null, rewrites the labels through updateUI.
     */
    private var value: Date? = null
        set(value) {
            field = value
            updateUI()
        }
    /**
     * Placed between the column reference and the quoted timestamp; a null lookup falls back to
     * ":".
     */
    private val operator: String = subQueryDef.properties.nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: ":"
    /**
     * "Now" is taken each time applyDefaultValue runs, not once when this sub-query is built.
     */
    private val defaultValue: Date? get() = if (subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.defaultToNow, false)) Date() else null
    /**
     * The literal 'Z' is correct only because the zone is UTC: a local 14:30 on a UTC+2 device is
     * written as T12:30:00.000Z.
     */
    private val queryFormatter = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSS'Z'", Locale.ROOT).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Labels use the device's default locale and time zone, unlike queryFormatter.
     */
    private val uiDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM)
    private val uiTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryDateTimeBinding.inflate(inflater, contentView, false)
            binding.root.setOnClickListener {
                // The whole row opens the date picker only while nothing is chosen; afterwards
                // taps go through the date and time areas.
                if (value == null) presentPicker(PickerType.DATE)
            }
            binding.ibDatePickerTrigger.setOnClickListener {
                presentPicker(PickerType.DATE)
            }
            binding.llDate.setOnClickListener {
                presentPicker(PickerType.DATE)
            }
            binding.ibTimePickerTrigger.setOnClickListener {
                presentPicker(PickerType.TIME)
            }
            binding.llTime.setOnClickListener {
                presentPicker(PickerType.TIME)
            }
        }
        return binding.root
    }

    /**
     * Emits '$', the column representation, the operator, then the UTC timestamp in quotes;
     * returns null while value is null.
     */
    override fun generateInternal(): SubQueryResult? {
        value?.let {
            return SubQueryResult(
                query = "$${columnId.stringRepresentation}$operator\"${queryFormatter.format(it)}\"",
                displayValue = "${uiDateFormatter.format(it)} ${uiTimeFormatter.format(it)}"
            )
        }
        return null
    }

    override fun applyDefaultValue() {
        value = defaultValue?.let { adjustedDate(it) }
    }

    /**
     * Every stored value, whether picked or defaulted, passes through here, so all of them are
     * normalized the same way.
     */
    private fun adjustedDate(date: Date): Date {
        return date.zeroSecondDate()
    }

    private fun presentPicker(type: PickerType) {
        val dialog = type.buildPickerDialog(this)
        // The picker opens on the current value, or on the present moment when none is set.
        dialog.calendar = Calendar.getInstance().apply {
            time = value ?: Date()
        }
        dialog.show(scene.childFragmentManager, this::class.java.name)
        delegate?.subQueryDidBecomeActive(this)
    }

    private fun updateUI() {
        value?.let {
            binding.tvDateLabel.text = uiDateFormatter.format(it)
            binding.tvTimeLabel.text = uiTimeFormatter.format(it)
            // The time row is shown only while a value exists.
            binding.llTime.setVisible(true)
        } ?: run {
            binding.tvDateLabel.text = ""
            binding.tvTimeLabel.text = ""
            binding.llTime.setVisible(false)
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Starting from the existing value keeps its hour and minute when only the date changes;
        // DatePicker supplies a 0-based month, which Calendar.set also expects.
        calendar.time = value ?: Date()
        calendar.set(year, month, dayOfMonth)
        value = adjustedDate(calendar.time)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val calendar = Calendar.getInstance()
        // Keeps the existing date, or today's date when none is set; leftover seconds are dropped
        // by adjustedDate.
        calendar.time = value ?: Date()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        value = adjustedDate(calendar.time)
    }

    /**
     * Clearing from either picker drops the whole value, date and time alike.
     */
    override fun onDateClear() {
        value = null
    }

    override fun onTimeClear() {
        value = null
    }

}
