/*
 * Pairs a color string with a display label and parses the color once, when the object is built.
 */
package com.pelvonia.hawking.model.property

import android.graphics.Color
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONObject

data class ColorSelectionValue(val value: String, val label: String) {
    constructor(jsonObject: JSONObject): this(
        jsonObject.getString("value"),
        jsonObject.getString("label")
    )

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognized string, so a bad value
     * fails at construction, including through the JSON constructor.
     */
    val color = Color.parseColor(value)

    companion object {
        // Only a StringValue yields a result: the matching entry if there is one, else a new entry
        // with an empty label, so "#00FF00" absent from values gives
        // ColorSelectionValue("#00FF00", ""). Null or any other value kind gives null.
        fun valueFor(value: Value?, values: List<ColorSelectionValue>): ColorSelectionValue? = when (value) {
            is StringValue -> values.find { it.value == value.value } ?: ColorSelectionValue(value.value, "")
            else -> null
        }
    }
}
