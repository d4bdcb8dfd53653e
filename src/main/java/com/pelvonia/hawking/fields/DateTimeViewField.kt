/*
 * Specializes AbstractDateViewField for values shown with both date and time by supplying a
 * DateTimeFormatter; all other behavior comes from the base class.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.DateTimeFormatter
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class DateTimeViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext) : AbstractDateViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Returns a new DateTimeFormatter on every call, passing the formatter properties through
     * unchanged, so format options come entirely from that map.
     */
    override fun createFormatterWithProperties(properties: Map<FormatterPropertyKey, Any>): Formatter {
        return DateTimeFormatter(properties)
    }
}
