package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.value.ObjectValueType
import com.pelvonia.synkron.model.value.ValueType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Definition of a column, that can be locally identified by [id], has [name] (column name) and type ([type]). The
 * optional [scheme] describes the structure of nested or referenced values.
 */
data class ColumnDef(
    /** A local identification. */
    val id: LocalId,
    /** A column name. */
    val name: String,
    /** A column type. */
    val type: ValueType,
    /** A column scheme. */
    val scheme: Scheme? = null,
) {

    /**
     * Each variant writes a different top-level key ("keys", "element" or "collectionId"), and
     * parseColumnDefScheme picks the variant back from that key.
     */
    sealed class Scheme {

        abstract fun toJSONObject(): JSONObject

        /** Scheme of an array, giving the type of its elements. */
        data class Array(val type: ValueType) : Scheme() {

            /**
             * Produces {"element":{"type":<name>}} with no "scheme" entry, so parsing gives back
             * an Array unless the type is the object type.
             */
            override fun toJSONObject(): JSONObject =
                JSONObject(mapOf(
                    KEY_ELEMENT to mapOf(KEY_TYPE to type.name),
                ))
        }

        /** Scheme of an object made of named, typed keys. */
        data class Object(
            val keys: List<Key>,
        ) : Scheme() {
            /** Key with the name [name] and type [type]. */
            data class Key(
                val name: String,
                val type: ValueType,
            ) {

                fun toJSONObject(): JSONObject =
                    JSONObject(mapOf(
                        KEY_NAME to name,
                        KEY_TYPE to type.name,
                    ))

                companion object {
                    /** Returns instance of [Key] built from JSON object. */
                    @Throws(JSONException::class)
                    fun build(jsonObject: JSONObject): Key {
                        val name = jsonObject.getString(KEY_NAME)
                        val type = ValueType.typeForName(jsonObject.getString(KEY_TYPE))
                        return Key(name, type)
                    }
                }
            }

            override fun toJSONObject(): JSONObject =
                JSONObject(mapOf(KEY_KEYS to JSONArray(keys.map { it.toJSONObject() })))

            companion object {
                /** Returns instance of [Object] built from JSON object. */
                @Throws(JSONException::class)
                fun build(jsonObject: JSONObject): Scheme {
                    val jsonArray = jsonObject.getJSONArray(KEY_KEYS)
                    // An empty "keys" array gives an Object with no keys.
                    val keys = buildList(jsonArray.length()) {
                        for (i in 0..<jsonArray.length()) {
                            // An entry that is not a JSON object fails this cast with
                            // ClassCastException rather than JSONException.
                            add(Key.build(jsonArray.get(i) as JSONObject))
                        }
                    }
                    return Object(keys)
                }
            }
        }

        /** Similar to [Object], but it is array of objects. */
        data class ObjectArray(
            val scheme: Scheme,
        ) : Scheme() {

            /**
             * The element type is always the object type name, which makes the parser take the
             * ObjectArray branch and read the nested "scheme" recursively.
             */
            override fun toJSONObject(): JSONObject =
                JSONObject(mapOf(KEY_ELEMENT to mapOf(KEY_SCHEME to scheme.toJSONObject(), KEY_TYPE to ObjectValueType.name)))
        }

        /** Defines reference to the other collection it's [collectionId] and [columnId]. */
        data class Reference(val collectionId: LocalId, val columnId: LocalId) : Scheme() {

            /**
             * Has neither "keys" nor "element", so the parser only reaches this variant through
             * its "collectionId" check.
             */
            override fun toJSONObject(): JSONObject =
                JSONObject(mapOf(
                    KEY_COLLECTION_ID to collectionId.jsonValue,
                    KEY_COLUMN_ID to columnId.jsonValue,
                ))

            companion object {
                /** Returns instance of [Reference] built from JSON object. */
                @Throws(JSONException::class)
                fun build(jsonObject: JSONObject): Scheme {
                    // A missing id or a non-string id throws JSONException.
                    val collectionId = LocalId(jsonObject.getString(KEY_COLLECTION_ID))
                    val columnId = LocalId(jsonObject.getString(KEY_COLUMN_ID))
                    return Reference(collectionId, columnId)
                }
            }
        }
    }
}
