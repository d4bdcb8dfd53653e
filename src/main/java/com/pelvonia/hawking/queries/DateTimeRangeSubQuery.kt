/*
 * Lets the user choose an optional lower and upper date-time bound and turns them into a query
 * condition group plus a readable summary. queryView inflates the layout once and wires its taps
 * to presentPicker, which records which bound is being edited and shows a date or time dialog. The
 * dialog calls back onDateSet, onTimeSet or a clear method, which write minDate or maxDate, and
 * those setters redraw every label through binding, so a bound must not be assigned before
 * queryView has run. generateInternal later reads both bounds, rejects an inverted range and
 * formats them in UTC.
 */
package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryDateTimeRangeBinding
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.visible
import com.pelvonia.hawking.util.zeroSecondDate
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateTimeRangeSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) : AbstractSubQuery(scene, context, subQueryDef), OnDateSetWithClearListener, OnTimeSetWithClearListener {
    private lateinit var binding: SubQueryDateTimeRangeBinding

    // isSelectingMinDate is only useful to distinguish between which of the min/max date/time we are modifying until we apply the edit
    private var isSelectingMinDate = false

    /**
     * Every assignment, null included, redraws both bounds, not just this one.
     */
    private var minDate: Date? = null
        set(value) {
            field = value
            updateUI()
        }
    private var maxDate: Date? = null
        set(value) {
            field = value
            updateUI()
        }
    /**
     * The trailing Z is a literal character, so the output is only a true UTC timestamp because
     * the zone is set to UTC here; Locale.ROOT keeps the digits unlocalized.
     */
    private val queryFormatter = (SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSS'Z'", Locale.ROOT)).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * These two use the device locale and default zone, so the summary shows local time while the
     * query text is in UTC.
     */
    private val uiDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM)
    private val uiTimeFormatter: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    /**
     * Read once at construction and defaulting to true; it picks >= and <= over > and < for both
     * bounds.
     */
    private val inclusive = subQueryDef.properties.boolPropertyForKey(SubQueryPropertyKey.inclusive, defaultValue = true)

    override fun queryView(inflater: LayoutInflater): View {
        // Later calls reuse the same binding, so listeners are attached once and the labels keep
        // their state.
        if (!::binding.isInitialized) {
            binding = SubQueryDateTimeRangeBinding.inflate(inflater, contentView, false)

            with(binding) {
                // The whole row only opens a picker while its bound is empty; once set, taps go to
                // the separate date and time parts.
                clDateTimeMin.setOnClickListener { if (minDate == null) presentPicker(PickerType.DATE, true) }
                clDateTimeMax.setOnClickListener { if (maxDate == null) presentPicker(PickerType.DATE, false) }

                ibDateMinPickerTrigger.setOnClickListener { presentPicker(PickerType.DATE, true) }
                llDateMin.setOnClickListener { presentPicker(PickerType.DATE, true) }

                ibTimeMinPickerTrigger.setOnClickListener { presentPicker(PickerType.TIME, true) }
                llTimeMin.setOnClickListener { presentPicker(PickerType.TIME, true) }

                ibDateMaxPickerTrigger.setOnClickListener { presentPicker(PickerType.DATE, false) }
                llDateMax.setOnClickListener { presentPicker(PickerType.DATE, false) }

                ibTimeMaxPickerTrigger.setOnClickListener { presentPicker(PickerType.TIME, false) }
                llTimeMax.setOnClickListener { presentPicker(PickerType.TIME, false) }
            }
        }

        return binding.root
    }

    override fun generateInternal(): SubQueryResult? {
        val minDate = minDate
        val maxDate = maxDate

        // No bound means no condition at all, not an empty group.
        if (minDate == null && maxDate == null) {
            return null
        }

        // Equal bounds pass; only a minimum strictly after the maximum is rejected.
        if (minDate != null && maxDate != null && minDate.after(maxDate)) {
            throw SubQueryException(SubQueryException.Type.INVALID_RANGE)
        }

        val queryParts = mutableListOf<String>()

        var displayText = ""

        if (minDate != null) {
            val relation = if (inclusive) ">=" else ">"
            queryParts.add("\$${columnId.stringRepresentation}$relation\"${queryFormatter.format(minDate)}\"")
            // The summary is built around a lone dash: min only gives "<date> <time> -", max only
            // "- <date> <time>", both "<min> - <max>".
            displayText = "${uiDateFormatter.format(minDate)} ${uiTimeFormatter.format(minDate)} "
        }

        displayText += "-"

        if (maxDate != null) {
            val relation = if (inclusive) "<=" else "<"
            queryParts.add("\$${columnId.stringRepresentation}$relation\"${queryFormatter.format(maxDate)}\"")
            displayText += " ${uiDateFormatter.format(maxDate)} ${uiTimeFormatter.format(maxDate)}"
        }

        // With both bounds this yields ( $col>="<min>" $col<="<max>" ) when inclusive; with one
        // bound the group holds a single condition.
        val queryString = "( ${queryParts.joinToString(" ")} )"

        return SubQueryResult(queryString, displayText)
    }

    private fun presentPicker(type: PickerType, isSelectingMinDate: Boolean) {
        // The dialog callbacks don't say which bound they belong to, so the target is kept in this
        // field until the next picker opens.
        this.isSelectingMinDate = isSelectingMinDate

        val picker = type.buildPickerDialog(this)

        val calendar = Calendar.getInstance()
        // The dialog starts at the current bound, or at now when that bound is empty.
        calendar.time = currentValue(isSelectingMinDate) ?: Date()
        picker.calendar = calendar

        picker.show(scene.childFragmentManager, this::class.java.name)

        delegate?.subQueryDidBecomeActive(this)
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val baseDate = currentValue(isSelectingMinDate) ?: Date()

        val calendar = Calendar.getInstance()
        calendar.time = baseDate
        // This calls Calendar.set(year, month, day), replacing only the date, so the hour and
        // minute of the existing bound, or of now, survive; the month is zero-based as the picker
        // delivers it.
        calendar[year, monthOfYear] = dayOfMonth

        if (isSelectingMinDate) {
            applyMinDate(adjustedDate(calendar.time))
        } else {
            applyMaxDate(adjustedDate(calendar.time))
        }
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        val baseDate = currentValue(isSelectingMinDate) ?: Date()

        val calendar = Calendar.getInstance()
        calendar.time = baseDate
        // Only hour and minute change here; the seconds left over from the base are cleared by
        // adjustedDate.
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute

        if (isSelectingMinDate) {
            applyMinDate(adjustedDate(calendar.time))
        } else {
            applyMaxDate(adjustedDate(calendar.time))
        }
    }

    /**
     * The minimum is never adjusted here, so a maximum earlier than the minimum is kept and only
     * surfaces as INVALID_RANGE in generateInternal.
     */
    private fun applyMaxDate(date: Date) {
        maxDate = date
    }

    private fun applyMinDate(date: Date) {
        val currentMinDate = minDate
        val currentMaxDate = maxDate

        // Example: min 10:00 and max 12:00, new min 11:30, gives max 11:30 + 2h = 13:30; the
        // maximum is set first, so the labels redraw twice.
        if (currentMinDate != null && currentMaxDate != null) {
            // push the max date up to keep the same range
            applyMaxDate(Date(date.time + currentMaxDate.time - currentMinDate.time))
        }

        minDate = date
    }

    private fun adjustedDate(date: Date): Date {
        // reset seconds to zero so the query is framed to the minute the user picked
        return date.zeroSecondDate()
    }

    /**
     * Clearing from either dialog drops the whole bound, date and time together; onTimeClear
     * behaves the same way.
     */
    override fun onDateClear() {
        if (isSelectingMinDate) {
            minDate = null
        } else {
            maxDate = null
        }
    }

    override fun onTimeClear() {
        if (isSelectingMinDate) {
            minDate = null
        } else {
            maxDate = null
        }
    }

    private fun updateUI() {
        updateMinDateUI()
        updateMaxDateUI()
    }

    private fun updateMaxDateUI() {
        val maxDate = maxDate

        if (maxDate == null) {
            binding.tvDateMaxLabel.text = ""
            binding.tvTimeMaxLabel.text = ""
            // With no bound the time row is hidden, so a bound can only be started from the date
            // picker via the row tap.
            binding.llTimeMax.visible = false
        } else {
            binding.tvDateMaxLabel.text = uiDateFormatter.format(maxDate)
            binding.tvTimeMaxLabel.text = uiTimeFormatter.format(maxDate)
            binding.llTimeMax.visible = true
        }
    }

    private fun updateMinDateUI() {
        val minDate = minDate

        if (minDate == null) {
            binding.tvDateMinLabel.text = ""
            binding.tvTimeMinLabel.text = ""
            binding.llTimeMin.visible = false
        } else {
            binding.tvDateMinLabel.text = uiDateFormatter.format(minDate)
            binding.tvTimeMinLabel.text = uiTimeFormatter.format(minDate)
            binding.llTimeMin.visible = true
        }
    }

    /**
     * Picks the bound that the given flag designates; callers pass isSelectingMinDate.
     */
    private fun currentValue(selectingMinDate: Boolean) = if (selectingMinDate) minDate else maxDate
}
