/*
 * Builds the option list of a text selection field from its scene properties and narrows it
 * against a parent column when one is configured. The constructor reads the options and the
 * optional parent column once. The first `values` method does the narrowing on each call from the
 * field's current data, and the second maps a stored array onto those narrowed options.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.objectArrayValueForKey
import com.pelvonia.hawking.model.property.stringArrayValueForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.ArrayValue
import com.pelvonia.synkron.model.value.Value

class TextSelectionValues(
        properties: Map<RecordSceneFieldPropertyKey, Any>,
        withDescription: Boolean = true) {
    private val values: List<TextSelectionValue>
    private val parentColumnId: LocalId?

    init {
        // With descriptions, each option comes from an object entry; without them, it comes from a
        // plain string. A missing key gives no options.
        values = if (withDescription) {
            properties.objectArrayValueForKey(RecordSceneFieldPropertyKey.values)?.map {
                TextSelectionValue(it)
            } ?: emptyList()
        } else {
            properties.stringArrayValueForKey(RecordSceneFieldPropertyKey.values)?.map {
                TextSelectionValue(it)
            } ?: emptyList()
        }
        // The parent column id is read only when its key is present; otherwise the options are
        // never filtered.
        parentColumnId = if (properties.containsKey(RecordSceneFieldPropertyKey.parentColumnId)) {
            LocalId(properties.stringPropertyForKey(RecordSceneFieldPropertyKey.parentColumnId)!!)
        } else {
            null
        }
    }

    /**
     * With a parent column, keeps only options written as "parent|child" and strips the prefix.
     * For parent value "A", the options "A|x", "A|" and "B|y" give just "x". A parent with no
     * string value gives an empty list.
     */
    fun values(field: AbstractField) =
            parentColumnId?.let { parentColumnId ->
                field.value(parentColumnId)?.stringValue?.let { parentValue ->
                    val prefix = "$parentValue|"
                    values
                            .filter { it.value.startsWith(prefix) && it.value != prefix }
                            .map { TextSelectionValue(it.value.removePrefix(prefix), it.description)
                            }
                } ?: emptyList()
            } ?: values

    /**
     * Only an array value is resolved. Each element is looked up among the options filtered for
     * the current parent, and elements with no match are dropped.
     */
    fun values(value: Value?, field: AbstractField) =
            when (value) {
                is ArrayValue -> {
                    value.value.mapNotNull {
                        TextSelectionValue.valueFor(it, values(field))
                    }
                }
                else -> emptyList()
            }

}
