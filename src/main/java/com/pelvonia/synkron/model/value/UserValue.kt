/*
 * Wraps a User as a Value, built from a User, an id and name pair, or a JSON object with id and
 * name keys. Identity follows the user id, while display and ordering follow the name.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.User
import org.json.JSONObject

data class UserValue(val user: User) : Value() {
    constructor(userId: LocalId, name: String) : this(User(userId, name))

    constructor(jsonObject: JSONObject) : this(
            LocalId(jsonObject.getString(FIELD_ID)),
            jsonObject.getString(FIELD_NAME)
    )

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_NAME = "name"
    }

    /**
     * Both fields are copied from user once, at construction.
     */
    val id = this.user.id
    val name = this.user.name

    override val type: ValueType
        get() {
            return UserValueType
        }

    override val stringValue: String
        get() {
            return this.user.name
        }

    override val jsonObject: JSONObject
        get() {
            return JSONObject(mapOf(
                    Value.FIELD_TYPE to this.type.name,
                    FIELD_ID to this.user.id.jsonValue,
                    FIELD_NAME to this.user.name
            ))
        }

    /**
     * Orders by display name, while equals uses the id. Two users with the same name compare as 0
     * even when their ids differ.
     */
    override fun compareTo(other: Value): Int {
        return when (other) {
            is UserValue -> this.user.name.compareTo(other.user.name)
            else -> super.compareTo(other)
        }
    }

    /**
     * Equality and hashCode use only the id, so the same user under a different name is still
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is UserValue -> this.user.id == other.user.id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return this.user.id.hashCode()
    }
}
