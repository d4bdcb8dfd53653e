/*
 * Specializes the shared date input for calendar dates only. It selects the date picker and
 * formats for display with a date style from the field properties. It also parses default values
 * in a fixed pattern and stores dates as DateValue.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.dateFormatStylePropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.DateValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.getDateString
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                     scene: FieldRecordScene, context: SceneCollectionContext): AbstractDateInputField(fieldDef, recordId, values, flag, scene, context) {

    override val pickerType: PickerType
        get() = PickerType.DATE

    override val pickerTag: String
        get() = "DatePicker"

    /**
     * Uses the device's default locale with the style read from the dateFormat property.
     */
    override fun createFormatterWithProperties(properties: Map<RecordSceneFieldPropertyKey, Any>): DateFormat
        = DateFormat.getDateInstance(properties.dateFormatStylePropertyForKey(RecordSceneFieldPropertyKey.dateFormat))

    override fun createFormatterForDefaultValue(): DateFormat
        = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)

    override fun valueFromDate(date: Date?): Value? = date?.let {
        DateValue(date.getDateString())
    }

    /**
     * Any value that is not a DateValue, including null, gives a null date.
     */
    override fun dateFromValue(value: Value?): Date? = (value as? DateValue)?.date
}
