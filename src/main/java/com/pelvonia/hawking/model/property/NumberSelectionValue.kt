/*
 * A selectable number with an optional description label, built from JSON or matched against a
 * stored value.
 */
package com.pelvonia.hawking.model.property

import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.Value
import com.pelvonia.synkron.util.getStringOrNull
import org.json.JSONObject

data class NumberSelectionValue(val value: Number, val description: String? = null) {
    companion object {
        /**
         * Returns the listed entry whose number equals the stored number, so its description is
         * kept. A number that is not listed yields a bare entry, and any non-number value yields
         * null.
         */
        fun valueFor(value: Value?, values: List<NumberSelectionValue>): NumberSelectionValue? {
            return if (value is NumberValue) {
                values.firstOrNull { it.value == value.value } ?: NumberSelectionValue(value.value)
            } else {
                null
            }
        }
    }

    constructor(jsonObject: JSONObject) : this(
        value = jsonObject.getNumber("value"),
        description = jsonObject.getStringOrNull("description")
    )

    /**
     * Returns a copy with the description dropped, keeping only the number.
     */
    val withoutDescription: NumberSelectionValue get() = NumberSelectionValue(value = value)
}
