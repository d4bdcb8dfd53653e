/*
 * Sets up a time range sub-query by giving the shared date-range base class time-only formatters
 * and the time picker type. The query text uses a fixed 24-hour `HH:mm:ss` pattern in the root
 * locale, so 2:05 PM becomes `14:05:00` whatever the device locale is.
 */
package com.pelvonia.hawking.queries

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class TimeRangeSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) :
    AbstractDateRangeSubQuery(scene, context, subQueryDef) {
    override val queryFormatter: DateFormat
        get() = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
    override val uiFormatter: DateFormat
        get() = DateFormat.getTimeInstance(DateFormat.SHORT)
    override val pickerType: PickerType
        get() = PickerType.TIME

}
