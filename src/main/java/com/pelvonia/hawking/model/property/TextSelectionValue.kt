/*
 * Holds one selectable text option, a value with an optional description, and resolves stored
 * values against a list of such options.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.getStringOrNull

import org.json.JSONObject

data class TextSelectionValue(
    val value: String,
    val description: String? = null,
) {

    /**
     * getString throws JSONException when value is missing, while description may be absent.
     */
    constructor(jsonObject: JSONObject) : this(
        value = jsonObject.getString("value"),
        description = jsonObject.getStringOrNull("description")
    )

    val withoutDescription: TextSelectionValue
        get() = TextSelectionValue(value = value)

    companion object {

        fun valueFor(value: Value?, values: List<TextSelectionValue>): TextSelectionValue? {
            return if (value is StringValue) {
                // The first option with an equal value wins; an unlisted string still yields an
                // option without description, and a null or non-string value gives null.
                values.firstOrNull { it.value == value.value } ?: TextSelectionValue(value.value)
            } else {
                null
            }
        }
    }
}
