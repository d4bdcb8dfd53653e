/*
 * Builds the list of numeric selection choices for a field from its property map, then maps a
 * stored array value back to those choices. The constructor uses withDescription to choose between
 * described object entries and bare numbers. values(value) resolves each array element against the
 * list the constructor built.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.model.property.objectArrayValueForKey
import com.pelvonia.hawking.model.property.numberArrayValueForKey
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException
import org.json.JSONObject

class NumberSelectionValues @Throws(JSONException::class)
constructor(properties: Map<RecordSceneFieldPropertyKey, *>, withDescription: Boolean = true) {

    val values: List<NumberSelectionValue>

    init {

        // True reads the values key as an object array and false reads it as a number array. An
        // absent key yields an empty list in either case.
        if (withDescription) {

            val selection_values = properties.objectArrayValueForKey(RecordSceneFieldPropertyKey.values)

            values = if (selection_values != null)
                selection_values.map { NumberSelectionValue(it) }
            else
                emptyList()
        } else {
            val selection_values = properties.numberArrayValueForKey(RecordSceneFieldPropertyKey.values)

            values = if (selection_values != null)
                selection_values.map { NumberSelectionValue(it) }
            else
                emptyList()
        }
    }

    fun values(value: Value?): List<NumberSelectionValue> {

        // Each element is matched through valueFor against the configured choices, and elements
        // that give null are dropped, so an array of three with one unknown entry returns two
        // choices.
        return if (value is ArrayValue) {
            (value.value as Iterable<Value>).map { NumberSelectionValue.valueFor(it, values)  }.filterNotNull()
        } else {
            emptyList()
        }
    }
}
