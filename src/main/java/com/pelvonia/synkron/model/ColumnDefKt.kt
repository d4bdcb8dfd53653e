/*
 * Holds the JSON key names shared by the scheme classes and parses JSON back into a
 * ColumnDef.Scheme, picking the subclass by which key it finds first.
 */
@file:JvmName("ColumnDefKt")

package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.ColumnDef.Scheme
import com.pelvonia.synkron.model.value.ObjectValueType
import com.pelvonia.synkron.model.value.ValueType
import org.json.JSONException
import org.json.JSONObject

const val KEY_NAME = "name"

const val KEY_TYPE = "type"

const val KEY_KEYS = "keys"

const val KEY_ELEMENT = "element"

const val KEY_SCHEME = "scheme"

const val KEY_COLLECTION_ID = "collectionId"

const val KEY_COLUMN_ID = "columnId"

@Throws(JSONException::class)
fun String.parseColumnDefScheme(): Scheme = JSONObject(this).parseColumnDefScheme()

@Throws(JSONException::class)
fun JSONObject.parseColumnDefScheme(): Scheme =
    when {
        // Checked first, so JSON that also has element or collection keys becomes an Object
        // scheme.
        has(KEY_KEYS) -> Scheme.Object.build(this)

        has(KEY_ELEMENT) -> getJSONObject(KEY_ELEMENT).let { jsonObject ->
            val typeName = jsonObject.getString(KEY_TYPE)
            val type = ValueType.typeForName(typeName)
            // An object element type means an array of objects, whose nested scheme is parsed
            // recursively; any other type gives a plain Array.
            if (type is ObjectValueType) {
                Scheme.ObjectArray(jsonObject.getJSONObject(KEY_SCHEME).parseColumnDefScheme())
            } else {
                Scheme.Array(type)
            }
        }

        // JSON with none of the three keys throws IllegalStateException.
        has(KEY_COLLECTION_ID) -> Scheme.Reference.build(this)

        else -> error("Unknown scheme type: $this")
    }
