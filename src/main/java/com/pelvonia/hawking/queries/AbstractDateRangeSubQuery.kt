package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryAbstractDateRangeBinding
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

abstract class AbstractDateRangeSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef), OnDateSetWithClearListener,
    OnTimeSetWithClearListener {
    /**
     * Whether the range bounds are inclusive
     */
    private val inclusive: Boolean = subQueryDef.properties
        .boolPropertyForKey(SubQueryPropertyKey.inclusive, true)

    /**
     * A format object used to format date values in query parameters
     */
    protected abstract val queryFormatter: DateFormat

    /**
     * A format object used to format date values in the UI
     */
    protected abstract val uiFormatter: DateFormat

    /**
     * A type for selecting the picker UI
     */
    protected abstract val pickerType: PickerType

    /**
     * The start of the date range
     */
    private var minDate: Date? = null
        set(value) {
            field = value
            updateUI()
        }
    /**
     * The end of the date range
     */
    private var maxDate: Date? = null
        set(value) {
            field = value
            updateUI()
        }

    /**
     * Whether the picker currently edits the start of the range
     */
    private var isSelectingMinDate = true

    /**
     * Object to store the binding for the view
     */
    private lateinit var binding: SubQueryAbstractDateRangeBinding

    //region ==================== SubQuery ====================

    override fun generateInternal(): SubQueryResult? {
        val min = minDate
        val max = maxDate
        if (min == null && max == null) return null
        if (min != null && max != null && min.after(max)) throw SubQueryException(
            SubQueryException.Type.INVALID_RANGE
        )
        val clauses = mutableListOf<String>()
        var dateString = ""
        if (min != null) {
            val operator = if (inclusive) ">=" else ">"
            clauses.add("$${columnId.stringRepresentation}$operator\"${queryFormatter.format(min)}\"")
            dateString = "${uiFormatter.format(min)} "
        }
        dateString += "-"
        if (max != null) {
            val operator = if (inclusive) "<=" else "<"
            clauses.add("$${columnId.stringRepresentation}$operator\"${queryFormatter.format(max)}\"")
            dateString = "$dateString ${uiFormatter.format(max)}"
        }
        return SubQueryResult("( ${clauses.joinToString(" ")} )", dateString)
    }

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryAbstractDateRangeBinding.inflate(inflater, contentView, false)
            binding.apply {
                clRangeStart.setOnClickListener {
                    presentPicker(true)
                }
                ibDateRangeStartPickerTrigger.setOnClickListener {
                    presentPicker(true)
                }
                clRangeEnd.setOnClickListener {
                    presentPicker(false)
                }
                ibDateRangeEndPickerTrigger.setOnClickListener {
                    presentPicker(false)
                }
            }
        }
        return binding.root
    }

    //endregion

    //region ==================== Picker ====================

    /**
     * Presents a date/time picker dialog of type [pickerType]
     *
     * @param isMinDate whether the view is for the minimum date in the range
     */
    private fun presentPicker(isMinDate: Boolean) {
        isSelectingMinDate = isMinDate
        delegate?.subQueryDidBecomeActive(this)
        pickerType.buildPickerDialog(this).apply {
            calendar = Calendar.getInstance().apply {
                time = currentValue(isSelectingMinDate) ?: Date()
            }
            show(scene.childFragmentManager, javaClass.name)
        }
    }

    //endregion

    //region ==================== OnDateSetWithClearListener ====================

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val current = (currentValue(isSelectingMinDate) ?: Date())
        val newValue = Calendar.getInstance().run {
            time = current
            set(year, month, dayOfMonth)
            time
        }
        if (isSelectingMinDate) applyMinDate(adjustedDate(newValue)) else applyMaxDate(adjustedDate(newValue))
    }

    override fun onDateClear() {
        if (isSelectingMinDate) minDate = null else maxDate = null
    }

    //endregion

    //region ==================== OnTimeSetWithClearListener ====================

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val current = (currentValue(isSelectingMinDate) ?: Date())
        val newValue = Calendar.getInstance().run {
            time = current
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            time
        }
        if (isSelectingMinDate) minDate = newValue else maxDate = newValue
    }

    override fun onTimeClear() {
        if (isSelectingMinDate) minDate = null else maxDate = null
    }

    //endregion

    //region ==================== UI ====================

    private fun currentValue(withMinDate: Boolean) = if (withMinDate) minDate else maxDate

    protected open fun adjustedDate(date: Date): Date = date

    /**
     * Sets the minimum range date as [date] and moves the maximum date by the same amount as the
     * minimum date was moved
     *
     * @param date the selected date to set as the minimum range date
     */
    private fun applyMinDate(date: Date) {
        maxDate?.let { max ->
            minDate?.let { min ->
                applyMaxDate(Date(date.time + max.time - min.time))
            }
        }
        minDate = date
    }

    /**
     * Sets the maximum range date as [date].
     *
     * @param date the selected date to set as the maximum range date
     */
    private fun applyMaxDate(date: Date) {
        maxDate = date
    }

    /**
     * Sets the labels to show the values of the date range
     */
    private fun updateUI() {
        minDate.let {
            binding.tvDateRangeStartLabel.text =
                if (it == null) "" else uiFormatter.format(it)
        }
        maxDate.let {
            binding.tvDateRangeEndLabel.text =
                if (it == null) "" else uiFormatter.format(it)
        }
    }

    //endregion
}
