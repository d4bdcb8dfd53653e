/*
 * Configures a date-range sub-query. Query text uses yyyy-MM-dd in Locale.ROOT, the display uses
 * the default locale's short date format and the picker shows dates only.
 */
package com.pelvonia.hawking.queries

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DateRangeSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) :
	AbstractDateRangeSubQuery(scene, context, subQueryDef) {
	/**
	 * This getter builds a new SimpleDateFormat on every read, so no formatter instance is shared
	 * between calls.
	 */
	override val queryFormatter: DateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
	override val uiFormatter: DateFormat get() = DateFormat.getDateInstance(DateFormat.SHORT)
	override val pickerType: PickerType get() = PickerType.DATE
}
