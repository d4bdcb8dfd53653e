/*
 * Configures a single-date sub-query. Query text uses yyyy-MM-dd in Locale.ROOT, the display uses
 * the default locale's medium date format and the picker shows dates only.
 */
package com.pelvonia.hawking.queries

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.dialogs.date.PickerType
import com.pelvonia.hawking.model.SubQueryDef
import com.pelvonia.hawking.scenes.Scene
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class DateSubQuery(scene: Scene, context: SceneCollectionContext, subQueryDef: SubQueryDef) :
	AbstractDateSubQuery(scene, context, subQueryDef) {
	override val queryFormatter: DateFormat get() = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
	/**
	 * MEDIUM is used here, where the range sub-query uses SHORT.
	 */
	override val uiFormatter: DateFormat get() = DateFormat.getDateInstance(DateFormat.MEDIUM)
	override val pickerType: PickerType get() = PickerType.DATE
}
