/*
 * Sets up a single-time sub-query by giving the shared date base class time formatters, the time
 * picker and a date adjustment. Queries always use a 24-hour `HH:mm:ss` pattern in the root
 * locale, while the display uses the default locale's medium time style. Each date handed to
 * `adjustedDate` is passed through `zeroSecondDate`.
 */
package com.pelvonia.hawking.queries

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.util.zeroSecondDate
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) : AbstractDateSubQuery(scene, context, subQueryDef) {
    override val queryFormatter: DateFormat
        get() = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
    override val uiFormatter: DateFormat
        get() = DateFormat.getTimeInstance(DateFormat.MEDIUM)
    override val pickerType: PickerType
        get() = PickerType.TIME

    override fun adjustedDate(date: Date): Date {
        return date.zeroSecondDate()
    }
}
