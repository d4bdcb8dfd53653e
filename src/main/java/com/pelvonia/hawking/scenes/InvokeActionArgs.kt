/*
 * Groups the record, values and flag for invoking an action.
 */
package com.pelvonia.hawking.scenes

import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

data class InvokeActionArgs(val record: Record?, val values: Values?, val flag: Scene.Flag)
