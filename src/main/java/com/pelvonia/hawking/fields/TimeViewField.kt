/*
 * Read-only time field that reuses the shared date view behaviour and only supplies a time
 * formatter built from the formatter properties.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.formatters.TimeFormatter
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class TimeViewField(fieldDef: RecordSceneFieldDef,
                    recordId: GlobalId?,
                    values: MutableValues,
                    flag: Flag,
                    scene: FieldRecordScene,
                    context: SceneCollectionContext
) : AbstractDateViewField(fieldDef, recordId, values, flag, scene, context) {

    override fun createFormatterWithProperties(properties: Map<FormatterPropertyKey, Any>): Formatter =
            TimeFormatter(properties)

}
