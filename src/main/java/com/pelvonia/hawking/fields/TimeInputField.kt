/*
 * Time-of-day input field. It gives the shared date input base a time picker, its formatters and
 * the conversion between `Date` and `TimeValue`.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.hawking.util.DateFormatUtil
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.TimeValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.getTimeString

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeInputField(fieldDef: RecordSceneFieldDef,
                     recordId: GlobalId?,
                     values: MutableValues,
                     flag: Flag,
                     scene: FieldRecordScene,
                     context: SceneCollectionContext
) : AbstractDateInputField(fieldDef, recordId, values, flag, scene, context) {

    override val missingMessage: String get() = scene.getString(R.string.time_input_field_missing_value)

    override val pickerType: PickerType get() = PickerType.TIME

    /**
     * The display format comes from the field's properties.
     */
    override fun createFormatterWithProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat =
            DateFormatUtil.timeInstanceFromProperties(properties)

    /**
     * Default values use a fixed 24-hour pattern. `Locale.ROOT` keeps parsing independent of the
     * device locale, so "14:30:00" always reads as half past two in the afternoon.
     */
    override fun createFormatterForDefaultValue(): DateFormat =
            SimpleDateFormat("HH:mm:ss", Locale.ROOT)

    /**
     * A null date clears the value instead of storing an empty time.
     */
    override fun valueFromDate(date: Date?): Value? =
            date?.let { TimeValue(getTimeString(date)) }

    /**
     * Any value that is not a `TimeValue`, or is null, gives no date.
     */
    override fun dateFromValue(value: Value?): Date? =
            (value as? TimeValue)?.date

    override val pickerTag: String get() = "TimePicker"
}
