package com.pelvonia.synkron.model.record

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.getLocalIdOrNull
import com.pelvonia.synkron.util.getStringOrNull
import org.json.JSONObject

/**
 * Represents an error of a record.
 *
 * @constructor Parses the specified JSON object.
 *
 * @param jsonObject The JSON representation of the error.
 */
class RecordError
    constructor(jsonObject: JSONObject) {
    // An empty or missing code is inferred from which params array exists. duplicatedValues is
    // checked first, so it wins when both are present. Unrecognised names map to OTHER, and
    // TOO_MANY_EXISTING_RECORDS comes only from an explicit code name.
    val code: Code = run {
        val codeName = jsonObject.optString(FIELD_CODE)

        if (codeName.isEmpty()) {
            val params = jsonObject.optJSONObject(FIELD_PARAMS)

            when {
                params?.optJSONArray(KEY_DUPLICATED_VALUES) != null ->
                    Code.DUPLICATED_VALUES

                params?.optJSONArray(KEY_TOO_LONG_VALUES) != null ->
                    Code.TOO_LONG_VALUES

                else ->
                    Code.OTHER
            }
        } else
            Code.values().find { it.name == codeName } ?: Code.OTHER
    }

    private val params = jsonObject.optJSONObject(FIELD_PARAMS)

    // Parsed again from params on every access.
    val duplicatedValues: List<Value>?
        get() = values(KEY_DUPLICATED_VALUES)
    val tooLongValues: List<Value>?
        get() = values(KEY_TOO_LONG_VALUES)

    /** The JSON representation of this error. */
    val jsonObject: JSONObject
        get() = JSONObject(mapOf(
            FIELD_CODE to code.name
        )).apply {
            // The code is always written by name, so parsing this object again reads it directly
            // without inference. Params are omitted when absent.
            params?.let { put(FIELD_PARAMS, it) }
        }

    /**
     * Represents possible error codes:
     *
     * - [DUPLICATED_VALUES] indicates duplicated values.
     * - [TOO_LONG_VALUES] indicates that a value is too long.
     * - [TOO_MANY_EXISTING_RECORDS] indicates that there are too many existing records.
     * - [OTHER] indicates that the reason for the error is not listed above.
     */
    enum class Code {
        DUPLICATED_VALUES,
        TOO_LONG_VALUES,
        TOO_MANY_EXISTING_RECORDS,
        OTHER
    }

    /** Represents either a duplicated value or a too long value. */
    data class Value(
        val columnId: LocalId,
        val stringValue: String,
        val secondaryColumnId: LocalId? = null,
        val secondaryStringValue: String? = null
    )

    /**
     * Constructs a new `RecordError` with the specified error code and parameters.
     *
     * @param code The error code.
     * @param jsonObject A JSON object holding the parameters of the error.
     */
    internal constructor(code: Code, jsonObject: JSONObject): this(
        mapOf<String, Any>(
            FIELD_CODE to code.name
        ).let { map ->
            JSONObject(map).apply {
                // Only the params field of the given object is kept. Any code field it holds is
                // ignored in favour of the argument.
                jsonObject.optJSONObject(FIELD_PARAMS)?.let {
                    put(FIELD_PARAMS, it)
                }
            }
        }
    )

    // Returns null when the key is absent, but an empty list when the array exists and no entry
    // qualifies.
    private fun values(key: String): List<Value>? {
        val jsonArray = params?.optJSONArray(key) ?: return null
        val result = mutableListOf<Value>()

        (0 until jsonArray.length()).forEach { i ->
            jsonArray.optJSONObject(i)?.let { jsonObject ->
                val columnId = jsonObject.getLocalIdOrNull(FIELD_COLUMN_ID)
                val stringValue = jsonObject.getStringOrNull(FIELD_VALUE)
                val secondaryColumnId = jsonObject.getLocalIdOrNull(FIELD_SECONDARY_COLUMN_ID)
                val secondaryStringValue = jsonObject.getStringOrNull(FIELD_SECONDARY_STRING_VALUE)

                // Entries that are not objects, or lack a column ID or value, are skipped. The
                // secondary fields are optional.
                if (columnId != null && stringValue != null)
                    result.add(Value(
                        columnId, stringValue, secondaryColumnId, secondaryStringValue
                    ))
            }
        }

        return result
    }

    companion object {
        private const val FIELD_CODE = "code"
        private const val FIELD_PARAMS = "params"

        private const val FIELD_COLUMN_ID = "columnId"
        private const val FIELD_VALUE = "value"
        private const val FIELD_SECONDARY_COLUMN_ID = "secondaryColumnId"
        private const val FIELD_SECONDARY_STRING_VALUE = "secondaryValue"

        private const val KEY_DUPLICATED_VALUES = "duplicatedValues"
        private const val KEY_TOO_LONG_VALUES = "tooLongValues"
    }

}
