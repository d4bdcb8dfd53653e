/*
 * Represents a user with a LocalId and a name, and converts it to and from JSON. The JSON
 * constructor parses through build and then copies the result through the private copy
 * constructor. Equality and hashing use only the id, so two users with the same id but different
 * names compare equal.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

open class User(
    val id: LocalId,
    val name: String
) {
    constructor(jsonObject: JSONObject) : this(build(jsonObject))

    private constructor(user: User) : this(user.id, user.name)

    open val jsonObject: JSONObject get() {
        return JSONObject(
            mapOf(
                FIELD_ID to id.jsonValue,
                FIELD_NAME to name
            )
        )
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is User -> id == other.id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_NAME = "name"

        fun build(jsonObject: JSONObject): User {
            try {
                val jsonObjectId = jsonObject.getString(FIELD_ID)
                val jsonObjectName = jsonObject.getString(FIELD_NAME)
                return User(LocalId(jsonObjectId), jsonObjectName)
            } catch (exception: JSONException) {
                // A missing id or name key surfaces as ParseException.
                throw ParseException()
            }
        }
    }
}
