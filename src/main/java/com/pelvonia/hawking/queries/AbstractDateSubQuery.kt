package com.pelvonia.hawking.queries

import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.databinding.SubQueryAbstractDateBinding
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.model.SubQueryPropertyKey
import com.pelvonia.hawking.model.property.boolPropertyForKey
import com.pelvonia.hawking.model.property.nonEmptyStringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.dialog.OnDateSetWithClearListener
import com.pelvonia.hawking.util.dialog.OnTimeSetWithClearListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * A base class for various types of [SubQuery] that present a UI to select a date.
 *
 *
 * @param scene the scene presenting this query
 * @param context the context for the scene loading this query
 * @param subQueryDef the definition for the query
 */
abstract class AbstractDateSubQuery(
    scene: Scene,
    context: SceneCollectionContext,
    subQueryDef: SubQueryDef
) : AbstractSubQuery(scene, context, subQueryDef), OnDateSetWithClearListener,
    OnTimeSetWithClearListener {
    // region Private Properties

    /**
     * Object to store the binding for the view
     */
    private lateinit var binding: SubQueryAbstractDateBinding

    /**
     * The query operator. Default is ":".
     */
    private val operator = subQueryDef.properties
        .nonEmptyStringPropertyForKey(SubQueryPropertyKey.operator) ?: ":"

    /**
     * The currently selected date
     */
    private var value: Date? = null
        set(value) {
            // Refreshes the label, so this must not be assigned before queryView has created the
            // binding.
            field = value
            updateUI()
        }

    /**
     * The default value: the current time when the schema sets defaultToNow, otherwise null
     */
    private val defaultValue get() = if (subQueryDef.properties.boolPropertyForKey(
            SubQueryPropertyKey.defaultToNow,
            false
        )
    ) Date() else null

    // endregion

    // region Protected Properties

    /**
     * A type for selecting the picker UI
     */
    protected abstract val pickerType: PickerType

    /**
     * A format object used to format date values in query parameters
     */
    protected abstract val queryFormatter: DateFormat

    /**
     * A format object used to format date values in the UI
     */
    protected abstract val uiFormatter: DateFormat

    // endregion

    // region SubQuery Method

    override fun queryView(inflater: LayoutInflater): View {
        if (!::binding.isInitialized) {
            binding = SubQueryAbstractDateBinding.inflate(inflater, contentView, false)
            binding.apply {
                root.setOnClickListener {
                    presentPicker()
                }
                ibPickerTrigger.setOnClickListener {
                    presentPicker()
                }
            }
        }
        return binding.root
    }

    override fun generateInternal(): SubQueryResult? {
        // An empty value gives no result; generate then throws if the sub query is required.
        val date = value ?: return null
        val dateString = "${uiFormatter.format(date)}"
        // With the default operator this yields $id:"formatted date".
        return SubQueryResult(
            "$${columnId.stringRepresentation}$operator\"${
                queryFormatter.format(date)
            }\"",
            dateString
        )
    }

    override fun applyDefaultValue() {
        // The default time is read on each call, so every reuse restores the current time.
        // Without defaultToNow the value is cleared.
        value = defaultValue?.let { adjustedDate(it) }
    }

    // endregion

    // region OnDateSetWithClearListener

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // When no value is set, the fields not picked come from the current time.
        val current = value ?: Date()
        val newValue = Calendar.getInstance().run {
            time = current
            set(year, month, dayOfMonth)
            time
        }
        value = adjustedDate(newValue)
    }

    override fun onDateClear() {
        value = null
    }

    // endregion

    // region OnTimeSetWithClearListener

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        val current = value ?: Date()
        val newValue = Calendar.getInstance().run {
            time = current
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            time
        }
        // Unlike the date range, time picks here also pass through adjustedDate.
        value = adjustedDate(newValue)
    }

    override fun onTimeClear() {
        value = null
    }

    // endregion

    // region Date Adjustments

    /**
     * Intended for use as a hook to allow implementors to modify the date object.
     *
     * @param date a date object to be modified
     *
     * @return a [Date] object in the same vein as [date]
     */
    protected open fun adjustedDate(date: Date): Date = date

    // endregion

    // region Private Methods

    /**
     * Presents a date/time picker dialog of type [pickerType]
     */
    private fun presentPicker() {
        pickerType.buildPickerDialog(this).apply {
            calendar = Calendar.getInstance().apply {
                time = value ?: Date()
            }
            // The dialog is shown on the scene's child fragment manager under the class name, so
            // the single-dialog check in presentDialog does not apply here.
            show(scene.childFragmentManager, javaClass.name)
        }
        delegate?.subQueryDidBecomeActive(this)
    }

    /**
     * Updates the UI with the current state
     */
    private fun updateUI() {
        binding.tvDateLabel.text = value.let {
            if (it == null) "" else uiFormatter.format(it)
        }
    }

    // endregion
}
